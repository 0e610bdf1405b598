/*
 * Checks and normalizes every task map before scheduling: numeric fields become ints with 0
 * defaults, an incomplete date pair is cleared, and constraint types other than 0 and 1 must carry
 * a ConstraintDate. validateTask recurses into a task's parent and predecessors. A path map of
 * UIDs on the current chain rejects predecessor loops, and validatedTasks makes each task
 * processed once per ValidProject call. Errors are thrown as undeclared checked exceptions.
 */
package SyraTra.Data;

import SyraTra.Utils.Convert;
import SyraTra.Utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 项目验证程序
 */
public class ProjectValidator {

	private Project project;
	@SuppressWarnings("unchecked")
	private Map validatedTasks = new HashMap();
	
	public ProjectValidator(Project p){
		project = p;
	}

	/** 验证项目任务
	 */
	@SuppressWarnings("unchecked")
	public void ValidProject(Map projectData) {
		// 验证排程时间
		project.Calendar.GetWorkingDate((Date) projectData.get("StartDate"), true);
		
		// 验证任务
		ArrayList taskList = project.GetTaskList();
		
		// Reset so a repeated call revalidates every task; each task starts with an empty path.
		validatedTasks = new HashMap();
		for (int i = 0, l = taskList.size(); i < l; i++) {
			Map task = (Map) taskList.get(i);
			validateTask(task, new HashMap());
		}
	}

	@SuppressWarnings("unchecked")
	private void validateTask(Map task, Map path) {
		if (validatedTasks.get(task.get("UID").toString()) != null)
			return;
		
		// 验证任务循环引用
		String UID = task.get("UID").toString();
		if (path.get(UID) != null)
			throw sneakyThrow(new Exception("前置任务出错, 有回环引用"));
		
		path.put(UID, task);
		validatedTasks.put(UID, task);
				
		task.put("ID", Convert.toInt(task.get("ID")));
		if (task.get("Name") == null)
			task.put("Name", "");
		task.put("FixedDate", Convert.toInt(task.get("FixedDate")));
		
		if (!StringUtil.isNullOrEmpty(task.get("Duration")))
			task.put("Duration", Convert.toInt(task.get("Duration")));
		else
			task.put("Duration", 0);

		if (!StringUtil.isNullOrEmpty(task.get("PercentComplete")))
			task.put("PercentComplete", Convert.toInt(task.get("PercentComplete")));
		else
			task.put("PercentComplete", 0);
		
		if (!StringUtil.isNullOrEmpty(task.get("Work")))
			task.put("Work", Convert.toInt(task.get("Work")));
		else
			task.put("Work", 0);
		
		if (!StringUtil.isNullOrEmpty(task.get("Weight")))		
			task.put("Weight", Convert.toInt(task.get("Weight")));
		else
			task.put("Weight", 0);
		
		if (!StringUtil.isNullOrEmpty(task.get("Priority")))	
			task.put("Priority", Convert.toInt(task.get("Priority")));
		else
			task.put("Priority", 0);			
		
		if (!StringUtil.isNullOrEmpty(task.get("Critical")))	
			task.put("Critical", Convert.toInt(task.get("Critical")));
		else
			task.put("Critical", 0);
		
		//Start,Finish
		if (StringUtil.isNullOrEmpty(task.get("Start")) || StringUtil.isNullOrEmpty(task.get("Finish"))) {
			task.put("Start", null);
			task.put("Finish", null);
		}
		
		if (!StringUtil.isNullOrEmpty(task.get("ConstraintDate")))
			task.put("ConstraintDate", task.get("ConstraintDate"));
		
		//限制类型
		if (StringUtil.isNullOrEmpty(task.get("ConstraintType"))
				|| task.get("Summary").toString().equals("1") && task.get("FixedDate").toString().equals("1"))
			task.put("ConstraintType", 0);
		
		int type;
		if ((type = Convert.toInt(task.get("ConstraintType")).intValue()) != 0 && type != 1
				&& task.get("ConstraintDate") == null)
			throw sneakyThrow(new Exception("任务 " + task.get("Name") + "有强制限制类型, 必须设置限制日期"));

		String parentUID;
		Map parent = project.GetParentTask(UID);
		
		// The parent is validated first, and its UID then leaves the path so it is not counted as
		// part of this task's predecessor chain.
		if (!parent.get("UID").equals(project.RootUID)) {
			parentUID = parent.get("UID").toString();
			
			validateTask(parent, path);
			path.remove(parentUID);
		}
		
		ArrayList predecessorLinks;
		
		if ((predecessorLinks = (ArrayList) task.get("PredecessorLink")) != null) {
			for (int i = 0, il = predecessorLinks.size(); i < il; i++) {
				Map predecessorLink = (Map) predecessorLinks.get(i);
				Map preTask = project.GetTaskByUID(predecessorLink.get("PredecessorUID").toString());
				if (preTask != null) {
					
					String preUID = preTask.get("UID").toString();
					
					// Example: A lists B as predecessor and B lists A; validating A puts A on the
					// path, the recursion into B finds A there and throws.
					if (path.get(preUID) != null)
						throw sneakyThrow(new Exception("前置任务不能有回环引用关系"));
					
					if (project.IsAncestor(UID, preUID) || project.IsAncestor(preUID, UID))
						throw sneakyThrow(new Exception("父子任务不能有任务相关性"));
					
					validateTask(preTask, path);
				}
				// Dropping the UID after each link lets a second link to the same task, or a
				// predecessor shared with an earlier link, pass without a false loop.
				path.remove(predecessorLink.get("PredecessorUID").toString());
			}
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
