/*
 * Immutable holder of the four values an action is configured from. Each field is set once in the
 * constructor and only read through its getter. Nothing here checks the object values, so any of
 * them may be null.
 */
package garvoro.ui.actions;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Name, icon, accelerator and enabled state of an action.
 */
public class ActionDef {

	private final String name;
	private final Icon icon;
	private final KeyStroke accelerator;
	private final boolean enabled;

	public ActionDef(String name, Icon icon, KeyStroke accelerator, boolean enabled) {
		this.name = name;
		this.icon = icon;
		this.accelerator = accelerator;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public Icon getIcon() {
		return icon;
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
