package lornerix;

import java.util.ArrayList;
import java.util.List;

/**
 * A constant group is a group of constants. Its name will be displayed in the select constant dialog.
 */
public class ConstantGroup {
	private String name;
	/**
	 * Raw list of CalcConstant items, kept in the order they were added; getConstants returns the
	 * live list, not a copy.
	 */
	private List constants;

	public ConstantGroup(String name) {
		// Resolved once here, so the group name does not follow a later change of the bundle.
		this.name = Messages.getMessage(name);
		this.constants = new ArrayList();
	}

	public String getName() {
		return name;
	}

	public List getConstants() {
		return constants;
	}

	public void addConstant(CalcConstant constant) {
		constants.add(constant);
	}
}
