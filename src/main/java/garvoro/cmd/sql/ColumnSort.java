/*
 * Holds a column's name, its position in a multi-column sort and a direction that cycles DESC,
 * ASC, NONE. Natural ordering uses position only.
 */
package garvoro.cmd.sql;

public class ColumnSort implements Comparable<ColumnSort> {

	public static final int SORT_SIZE = 3;

	private int order = 0;

	private String name = null;

	private SortType sortType = null;

	public ColumnSort(String name, int position) {
		this.name = name;
		this.sortType = SortType.DESC;
		this.order = position;
	}

	public final void nextSortType() {
		// Modulo wraps NONE (2) back to DESC (0). SORT_SIZE must equal the number of SortType
		// constants.
		int newIdex = (this.getSortType().ordinal() + 1) % SORT_SIZE;
		this.setSortType(SortType.values()[newIdex]);
	}

	public final void previousSortType() {
		int newIdex = this.getSortType().ordinal() - 1;
		// DESC (0) minus 1 gives -1, and adding 3 wraps it to NONE.
		if (newIdex < 0) {
			newIdex += SORT_SIZE;
		}
		this.setSortType(SortType.values()[newIdex]);
	}

	public final SortType getSortType() {
		return sortType;
	}

	public final void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public final int getOrder() {
		return order;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final int compareTo(ColumnSort o) {
		if (o == null) {
			// A null argument makes this column sort before it.
			return -1;
		}
		return this.order - o.getOrder();
	}

	/**
	 * The declaration order sets the cycle, so reordering these constants changes the sequence.
	 */
	public enum SortType {
		DESC,
		ASC,
		NONE;
	}
}
