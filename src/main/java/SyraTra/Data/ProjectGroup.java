/*
 * Tracks an applied flag set by Apply and cleared by ClearApply; GroupBy returns the list it
 * receives.
 */
package SyraTra.Data;

import java.util.ArrayList;

public class ProjectGroup {

	private Boolean applied = false;

	public Boolean getApplied() {
		return applied;
	}

	public void Apply() {
		this.applied = true;
	}

	public void ClearApply() {
		this.applied = false;
	}

	public ArrayList GroupBy(ArrayList dataSource) {
		return dataSource;
	}
}
