/*
 * Asks GetGarvoRoVersion for the latest published version and compares it with the version given
 * at construction. It returns a result that carries the latest version and an INFO message saying
 * whether the user's version is up to date. A GarvoRoException from the fetch, or a missing
 * version, becomes an INFO message rather than propagating.
 */
package garvoro.cmd.net;

import garvoro.cmd.AbstractCommand;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.dom.Result;
import garvoro.cmd.sql.dom.ResultMessage;
import garvoro.cmd.sql.dom.ResultMessageSeverity;
import garvoro.ui.exceptions.GarvoRoException;

public class CheckGarvoRoVersion extends AbstractCommand {

	private String currentVersion = null;

	public CheckGarvoRoVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	@Override
	public IResult<String> execute() {
		IResult<String> result = new Result<String>();
		try {
			String latestVersion = (String) new GetGarvoRoVersion().execute();
			if (latestVersion == null) {
				throw new GarvoRoException("Check for update: No version found at app-site.example.");
			}
			// A positive value means the published version is newer. For example, latest "0.7.5"
			// against current "0.7.4" gives 1 at the third part, so the update message is chosen.
			int compare = compareVersions(latestVersion, currentVersion);
			// The latest version is set before either message, so the result carries it even when
			// no update exists.
			result.setResult(latestVersion);
			if (compare <= 0) {
				result.addMessage(new ResultMessage(
						"Check for update: Your version is up to date.",
						ResultMessageSeverity.INFO));
			} else {
				result.addMessage(new ResultMessage(
						"Check for update: Please, visit app-site.example/downloads. There exists already newver version: #.",
						ResultMessageSeverity.INFO, latestVersion));
			}
		} catch (GarvoRoException e) {
			// On failure the exception text becomes the only message, and no result value is set.
			result.addMessage(new ResultMessage(e.getMessage(), ResultMessageSeverity.INFO));
		}

		return result;
	}

	/**
	 * Compares dot-separated parts in turn, a longer number being the larger, so 0.7.4.10 is
	 * newer than 0.7.4.8; a version with more parts is newer than its prefix.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			int compare = pa[i].length() != pb[i].length() ? pa[i].length() - pb[i].length() : pa[i].compareTo(pb[i]);
			if (compare != 0) {
				return compare;
			}
		}
		return pa.length - pb.length;
	}
}
