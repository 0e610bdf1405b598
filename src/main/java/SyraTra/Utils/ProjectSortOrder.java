/*
 * Holds an applied flag that Apply sets and ClearApply resets; Sort returns the list it receives
 * unchanged.
 */
package SyraTra.Utils;

import java.util.ArrayList;

public class ProjectSortOrder 
{

	private Boolean applied = false;


	public Boolean getApplied() {
		return applied;
	}

	public void Apply()
	{
		applied = true;
	}
	public void ClearApply()
	{
		applied = false;
	}
	
	public ArrayList Sort(ArrayList Tasks)
	{
		return Tasks;
	}

}
