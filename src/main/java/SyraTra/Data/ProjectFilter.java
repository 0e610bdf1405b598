/*
 * Tracks an applied flag set by Apply and cleared by ClearApply; Filter returns the list it
 * receives.
 */
package SyraTra.Data;

import java.util.ArrayList;

public class ProjectFilter {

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

	public ArrayList Filter(ArrayList dataSource) {
		return dataSource;
	}
}
