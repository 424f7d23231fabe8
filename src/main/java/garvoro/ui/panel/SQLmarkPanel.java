/*
 * Builds the content shown inside ManageSQLmarksDialog in one of three forms: a SQL bookmark form
 * (name, SQL value, description), a folder name form, or a tree for picking the destination of a
 * node move. Every action button first calls the dialog's beforeAction and then one of its
 * actions; cancel calls closePanel. The dialog reads what was entered through getSQLmarkObject and
 * the getFieldValue getters. Action buttons read "create" when the dialog's action is INSERT or
 * COPY and "edit" otherwise.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SQLmarkObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.dialog.AbstractJDialogWithStatus;
import garvoro.ui.dialog.ManageSQLmarksDialog;
import garvoro.utils.GuiCompsConst;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

public class SQLmarkPanel extends JPanel {
	private final ManageSQLmarksDialog parentDialog;
	/**
	 * Which of name, val and desc exist depends on the form: the bookmark form creates all three,
	 * the folder form only name, and the tree form none.
	 */
	private JTextField name;
	private JTextArea val;
	private JTextArea desc;
	
	/**
	 * Chooses which form the tree-node constructor builds.
	 */
	public enum PanelView { 
		SQLITEM, FOLDER, MOVETOTREE
	}
	
	public SQLmarkPanel(ManageSQLmarksDialog parentDialog, DefaultMutableTreeNode treeNode, PanelView view) {
		super(new BorderLayout());
		this.parentDialog = parentDialog;
		// A null view matches no branch, so the panel stays empty and has no border; the tree form
		// sets its border inside preparePanelForTree.
		if(PanelView.SQLITEM.equals(view)){
			this.preparePanelForSQLmarkItem(treeNode);
			this.setBorder(BorderFactory.createTitledBorder(GuiCompsConst.getTitleForPanel(this.parentDialog.getAction())));
		} else if(PanelView.FOLDER.equals(view)){
			this.preparePanelForFolder(treeNode);
			this.setBorder(BorderFactory.createTitledBorder(GuiCompsConst.getTitleForFolder(this.parentDialog.getAction())));
		} else if(PanelView.MOVETOTREE.equals(view)){
			this.preparePanelForTree(treeNode);
		}
	}
	
	/**
	 * Builds the bookmark form with no tree node, filling only the SQL value from query.
	 */
	public SQLmarkPanel(ManageSQLmarksDialog parentDialog, String query) {
		super(new BorderLayout());
		this.parentDialog = parentDialog;
		this.preparePanelForSQLmarkItem(query);
		this.setBorder(BorderFactory.createTitledBorder(GuiCompsConst.getTitleForPanel(this.parentDialog.getAction())));
	}

	/****************************************************************************************/
	/***************************************** SQL item *************************************/
	/****************************************************************************************/

	private void preparePanelForSQLmarkItem(DefaultMutableTreeNode treeNode){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		this.prepareSQLmarkItemView(panel);
		// Fields are filled only when the node carries a SQLmarkObject, whatever the action, so
		// COPY and EDIT show the existing values; a null node or a folder node leaves them empty.
		if(treeNode != null && treeNode.getUserObject() instanceof SQLmarkObject){
			SQLmarkObject mark = (SQLmarkObject) treeNode.getUserObject();
			this.name.setText(mark.getName());
			this.val.setText(mark.getValue());
			this.desc.setText(mark.getDesc());
		}
		// add save button
		JPanel cont2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// INSERT or COPY gives "create"; any other action gives "edit".
		JButton bSave = 
			(!AbstractJDialogWithStatus.Action.INSERT.equals(this.parentDialog.getAction())
			&&
			!AbstractJDialogWithStatus.Action.COPY.equals(this.parentDialog.getAction()))
			?
			UiUtils.createButton("a.button.edit")
			:
			UiUtils.createButton("a.button.create");
		bSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// beforeAction always runs before the dialog's create-or-modify step.
				SQLmarkPanel.this.parentDialog.beforeAction();
				SQLmarkPanel.this.parentDialog.createOrModifySQLmark();
			}
		});
		cont2.add(bSave);
		cont2.add(this.createCancelButton());
		panel.add(cont2);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(panel, BorderLayout.NORTH);
	}
	
	private void preparePanelForSQLmarkItem(String query){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		this.prepareSQLmarkItemView(panel);
		// A null or empty query leaves the SQL area empty.
		if(!StringUtil.isNullOrEmtpyString(query)){
			this.val.setText(query);
		}
		// add save button
		JPanel cont2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton bSave = 
			(!AbstractJDialogWithStatus.Action.INSERT.equals(this.parentDialog.getAction())
			&&
			!AbstractJDialogWithStatus.Action.COPY.equals(this.parentDialog.getAction()))
			?
			UiUtils.createButton("a.button.edit")
			:
			UiUtils.createButton("a.button.create");
		bSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SQLmarkPanel.this.parentDialog.beforeAction();
				SQLmarkPanel.this.parentDialog.createOrModifySQLmark();
			}
		});
		cont2.add(bSave);
		cont2.add(this.createCancelButton());
		panel.add(cont2);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * Creates the name, val and desc fields used by both bookmark constructors, so it must run
	 * before they fill the fields in. Each label is followed by a 5-pixel rigid gap and its
	 * component.
	 */
	private void prepareSQLmarkItemView(JPanel panel){
		this.name = new JTextField();
		panel.add(UiUtils.createLabel("addSqlmarksDialog.name", this.name));
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		this.name.setColumns(10);
		panel.add(this.name);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));

		JLabel valLabel = UiUtils.createLabel("addSqlmarksDialog.value");
		panel.add(valLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		this.val = new JTextArea();
		this.val.setEditable(true);
		this.val.setLineWrap(true);
		// Tab and Shift+Tab move the focus instead of typing a tab into the SQL.
		this.setTabForArea(val);
		JScrollPane val_ = new JScrollPane(this.val,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A fixed minimum and preferred size of 200x150 keeps the vertical BoxLayout from
		// shrinking the SQL area; the description area gets 100x50.
		val_.setMinimumSize(new Dimension(200, 150));
		val_.setPreferredSize(new Dimension(200, 150));
		panel.add(val_);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		// The label is linked to the text area, not to the scroll pane around it.
		valLabel.setLabelFor(this.val);

		JLabel descLabel = UiUtils.createLabel("addSqlmarksDialog.desc");
		panel.add(descLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		this.desc = new JTextArea();
		this.desc.setEditable(true);
		this.desc.setLineWrap(true);
		this.setTabForArea(this.desc);
		JScrollPane desc_ = new JScrollPane(this.desc,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		desc_.setMinimumSize(new Dimension(100, 50));
		desc_.setPreferredSize(new Dimension(100, 50));
		panel.add(desc_);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		descLabel.setLabelFor(this.desc);
	}
	
	/****************************************************************************************/
	/****************************************** FOLDER **************************************/
	/****************************************************************************************/

	private void preparePanelForFolder(final DefaultMutableTreeNode treeNode){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createRigidArea(new Dimension(0, 3)));
		this.name = new JTextField();
		panel.add(this.name);
		if(AbstractJDialogWithStatus.Action.COPY.equals(this.parentDialog.getAction()) ||
			AbstractJDialogWithStatus.Action.EDIT.equals(this.parentDialog.getAction())){
			this.name.setText((String) treeNode.getUserObject());
		}
		JPanel cont2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton bEdt = null; 
		// Same label rule as the bookmark form, written as an if: INSERT or COPY gives "create",
		// anything else "edit".
		if(AbstractJDialogWithStatus.Action.INSERT.equals(this.parentDialog.getAction()) ||
			AbstractJDialogWithStatus.Action.COPY.equals(this.parentDialog.getAction())){
			bEdt = UiUtils.createButton("a.button.create");
		}
		else{
			bEdt = UiUtils.createButton("a.button.edit");
		}
		bEdt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SQLmarkPanel.this.parentDialog.beforeAction();
				SQLmarkPanel.this.parentDialog.actionCreateOrModifyFolder();
			}
		});
		cont2.add(bEdt);
		cont2.add(this.createCancelButton());
		panel.add(cont2);
		add(panel, BorderLayout.NORTH);
	}
	
	/**
	 * Shared by the bookmark and folder forms; the tree form builds an equal button of its own.
	 */
	private JButton createCancelButton(){
		JButton bCancel = UiUtils.createButton("a.button.cancel");
		bCancel.addActionListener(new ActionListener() {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	SQLmarkPanel.this.parentDialog.closePanel();
		    }
		});
		return bCancel;
	}

	/****************************************************************************************/
	/******************************************** TREE **************************************/
	/****************************************************************************************/

	private void preparePanelForTree(final DefaultMutableTreeNode treeNode){
		// add tree
		final SQLmarkTree targetTree = new SQLmarkTree(true);
		// A second tree instance separate from the dialog's own; it is handed with the node to
		// actionMoveNode, which reads the destination from it.
		targetTree.expandSecondWithChildreen(null);
		JScrollPane scroll = new JScrollPane(targetTree);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		// add move and cancel buttons
		JPanel cont2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton bMove = UiUtils.createButton("a.button.move");
		bMove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SQLmarkPanel.this.parentDialog.beforeAction();
				SQLmarkPanel.this.parentDialog.actionMoveNode(treeNode, targetTree);
			}
		});
		cont2.add(bMove);
		JButton bCancel = UiUtils.createButton("a.button.cancel");
		bCancel.addActionListener(new ActionListener() {
		    @Override
			public void actionPerformed(ActionEvent e) {
		    	SQLmarkPanel.this.parentDialog.closePanel();
		    }
		});
		cont2.add(bCancel);
		panel.add(cont2, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(panel, BorderLayout.NORTH);
		// The tree form takes the same title source as the bookmark form.
		this.setBorder(BorderFactory.createTitledBorder(GuiCompsConst.getTitleForPanel(this.parentDialog.getAction())));
	}

	// TAB and shift+TAB move the focus instead of being typed into the area
	private void setTabForArea(JTextArea ta) {
		// Each set holds one keystroke and replaces the area's own traversal key set, so the
		// area's default traversal keys stop working.
		Set forwardKeys = new HashSet();
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		ta.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				forwardKeys);
		Set backwardKeys = new HashSet();
		backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		ta.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				backwardKeys);
	}

	/**
	 * The SQL is trimmed and then passed through SQLStringUtils.trimSqlFromSpaces; for example "
	 * select 1  " is trimmed to "select 1" before that call. Name and description are trimmed as
	 * well.
	 */
	public SQLmarkObject getSQLmarkObject(){
		SQLmarkObject obj = new SQLmarkObject();
		obj.setName(this.getFieldValueName());
		obj.setValue(SQLStringUtils.trimSqlFromSpaces(this.val.getText().trim()));
		obj.setDesc(this.desc.getText()!=null?this.desc.getText().trim():null);
		return obj;
	}
	
	public String getFieldValueName(){
		// Each getter returns null when its field was not built for the current form, otherwise
		// the trimmed text.
		return this.name!=null?this.name.getText().trim():null;
	}
	
	public String getFieldValueValue(){
		return this.val!=null?this.val.getText().trim():null;
	}
	
	public String getFieldValueDesc(){
		return this.desc!=null?this.desc.getText().trim():null;
	}
	
	public void grabFocusForName(){
		// Does nothing in the tree form, which has no name field.
		if(this.name!=null){
			this.name.grabFocus();
		}
	}
}
