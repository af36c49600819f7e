/*
 * Groups CalcOption entries under a localized name; addOption appends to an untyped list, which
 * keeps insertion order.
 */
package lornerix;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
	private String name;
	private List options;

	public OptionGroup(String name) {
		this.name = Messages.getMessage(name);
		this.options = new ArrayList();
	}

	public String getName() {
		return name;
	}

	public List getOptions() {
		return options;
	}

	public void addOption(CalcOption option) {
		options.add(option);
	}
}
