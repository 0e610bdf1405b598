/*
 * Reschedules the project's task maps in place, setting Start, Finish, Duration, Work and a
 * Conflict flag from predecessor links, constraint types and the bounds set by ancestor tasks.
 * OrderProjectByStart attaches temporary SuccessorTasks lists, schedules each top-level task, and
 * lets scheduleTaskFrom pass any change on to successors and children. calcSummary then rolls
 * child dates up into summary tasks. A per-task __orderTime key holds the last scheduled span so
 * propagation stops once dates settle, and unlinkSuccessors strips these temporary keys at the
 * end.
 */
package SyraTra.Data;

import SyraTra.Utils.ArrayUtil;
import SyraTra.Utils.Convert;
import SyraTra.Utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 项目任务排序
 */
public class ProjectOrder {
	private String childrenKey = "children";
	private Project project;
	private Map projectData;
	private Date currentStart;
	private boolean forceSchedule = false;
	/**
	 * True while linkSuccessors' SuccessorTasks lists are attached; when false, scheduleTaskFrom
	 * links and unlinks around its own call.
	 */
	private Boolean sorted = false;
	
	public ProjectOrder(Project pProject, Map pProjectData){
		project = pProject;
		projectData = pProjectData;
		childrenKey = project.nodesField;
	}

	/** 根据最早开始日期排序项目任务
	 */
	public void OrderProjectByStart(Date StartDate, Boolean pForceSchedule) {
		ArrayList taskList = project.GetTaskList();
		forceSchedule = pForceSchedule;
		
		if (forceSchedule) {
			int i, count = taskList.size();
			for (i = 0; i < count; i++) {
				Map task = (Map) taskList.get(i);
				task.remove("Start");
				task.remove("Finish");
				task.put("ConstraintType", 0);
				task.remove("ConstraintDate");
				task.remove("__orderTime");
			}
		}
		
		currentStart = project.Calendar.GetWorkingDate(copyDate(projectData.get("StartDate")), true);
		linkSuccessors();
		
		int i, count = taskList.size();
		for (i = 0; i < count; i++) {
			Map task = (Map) taskList.get(i);
			if (task.get("OutlineLevel").toString().equals("1"))
				scheduleTask(task);
		}
		
		scheduleRoot();
		unlinkSuccessors();		
	}

	/**
	 * Every task scheduled this way starts from the project StartDate and is then moved later by
	 * predecessors or constraints.
	 */
	private void scheduleTask(Map task) {
		currentStart = (Date) projectData.get("StartDate");
		scheduleTaskFrom(task, currentStart);
	}
	
	private void scheduleTaskFrom(Map task, Date start) {
		Boolean wasSorted = sorted;
		if (sorted == false) {
			linkSuccessors();
			scheduleRoot();
		}
				
		// A non-summary task without a Start is left alone unless forceSchedule is set; summary
		// tasks go on so that their children get scheduled.
		if (!task.get("Summary").toString().equals("1") && task.get("Start") == null && !forceSchedule)
			return;

		Date newStart = copyDate(start);

		if (!task.get("Summary").toString().equals("1")) {
			ArrayList predecessorLink;
			if ((predecessorLink = (ArrayList) task.get("PredecessorLink")) != null && predecessorLink.size() > 0) {
				// GetPredecessorDate returns the DateUtil.MinValue object itself when a
				// predecessor is not yet scheduled, so this identity test keeps the given start.
				Date predecessorDate = GetPredecessorDate(task, DateUtil.MinValue);
				if (predecessorDate != DateUtil.MinValue)
					newStart = predecessorDate;
			}
					
			task.put("Start", project.Calendar.GetWorkingDate(newStart, true));
			task.put("Finish", project.Calendar.GetFinish((Date) task.get("Start"), Convert.toInt(task.get("Duration"))));
			applyConstraint(task);
		}

		// The key joins start and finish in epoch milliseconds with a dash, e.g. "1000-5000"; a
		// task with no Start gets the MinValue pair.
		String orderTime;
		if (task.get("Start") == null)
			orderTime = DateUtil.MinValue.getTime() + "-" + DateUtil.MinValue.getTime();
		else
			orderTime = ((Date) task.get("Start")).getTime() + "-" + ((Date) task.get("Finish")).getTime();
		
		// Successors and children are revisited only when the span changed since the last visit,
		// which ends the recursion through successor links once dates stop moving.
		if (!Convert.toString(task.get("__orderTime")).equals(orderTime)) {
			task.put("__orderTime", orderTime);
			scheduleSuccessors(task);
			scheduleChildren(task);
		}
		
		if (wasSorted == false) {
			scheduleRoot();
			unlinkSuccessors();
		}
	}

	/**
	 * All lists are reset in a first loop before any is filled, because a task's list is appended
	 * to while other tasks' links are read. Links to an unknown UID are ignored.
	 */
	private void linkSuccessors() {
		ArrayList taskList = project.GetTaskList();
		int i, count = taskList.size();
		for (i = 0; i < count; i++) {
			Map task = (Map) taskList.get(i);
			task.put("SuccessorTasks", new ArrayList());
			task.remove("__orderTime");
			task.put("Conflict", 0);
		}
		
		count = taskList.size();
		for (i = 0; i < count; i++) {
			Map task = (Map) taskList.get(i);
			ArrayList predecessorLinks;
			if ((predecessorLinks = (ArrayList) task.get("PredecessorLink")) != null && predecessorLinks.size() > 0) {
				int j, subCount = predecessorLinks.size();
				for (j = 0; j < subCount; j++) {
					Map link = (Map) predecessorLinks.get(j);
					String predecessorUID = link.get("PredecessorUID").toString();
					Map predecessorTask;
					if ((predecessorTask = project.GetTaskByUID(predecessorUID)) != null) {
						ArrayList successorTasks;
						successorTasks = (ArrayList) predecessorTask.get("SuccessorTasks");
						successorTasks.add(task);
					}
				}
			}
		}
		
		sorted = true;
	}
	
	private void unlinkSuccessors() {
		ArrayList taskList = project.GetTaskList();
		int i, count = taskList.size();
		for (i = 0; i < count; i++) {
			Map task = (Map) taskList.get(i);
			task.remove("SuccessorTasks");
			task.remove("__orderTime");
		}
		sorted = false;
	}
	
	/**
	 * A child starts from its ancestor window's start when some ancestor bounds it, otherwise from
	 * the project StartDate.
	 */
	private void scheduleChildren(Map task) {
		ArrayList children;
		if ((children = (ArrayList) task.get(childrenKey)) == null)
			return;

		int i, count = children.size();
		for (i = 0; i < count; i++) {
			Map childTask = (Map) children.get(i);
			Map window = getAncestorWindow(childTask);
			Date start = (Date) window.get("Start");
			Date finish = (Date) window.get("Finish");
			if (start.getTime() != DateUtil.MinValue.getTime())
				scheduleTaskFrom(childTask, start);
			else
				scheduleTask(childTask);
		}
	}
	
	/**
	 * Reschedules each task that links to this one, from the end of the list to its start.
	 */
	private void scheduleSuccessors(Map task) {
		ArrayList successors;
		successors = (ArrayList) task.get("SuccessorTasks");
		int i, count = successors.size();
		for (i = count - 1; i >= 0; i--)
			scheduleTask((Map) successors.get(i));
	}
	
	private void scheduleRoot() {
		ArrayList root = project.GetTaskNodes(project.RootUID);
		calcSummary(root);
	}
	
	@SuppressWarnings("unchecked")
	private Map calcSummary(ArrayList nodes) {
		Date start = DateUtil.MinValue, finish = DateUtil.MaxValue;
		int work = 0;
		
		int i, c = nodes.size();
		for (i = 0; i < c; i++) {
			Map task = (Map) nodes.get(i);
			ArrayList children;
			if ((children = project.GetTaskNodes(task.get("UID").toString())) != null && children.size() > 0) {
				
				Map summary = calcSummary(children);
				Date st = (Date) summary.get("Start");
				Date en = (Date) summary.get("Finish");
				
				if (!task.get("FixedDate").toString().equals("1") && st != DateUtil.MinValue && en != DateUtil.MaxValue) {
					Date date = DateUtil.MinValue;
					if (task.get("ConstraintDate") != null)
						date = (Date) task.get("ConstraintDate");
					date = DateUtil.clearTime(date);
					
					int type;
					if ((type = Convert.toInt(task.get("ConstraintType").toString())) != 0 
							&& type != 1 && date == DateUtil.MinValue)
						throw sneakyThrow(new Exception("任务 " + task.get("Name") + " 有非宽松限制类型, 必须有限制日期"));
					
					// Type 2 sets the start from the constraint date and type 3 the finish. Type 5
					// pulls a later start back, and type 6 pushes an earlier finish out to
					// 23:23:59 on the working day from the date.
					switch (type) {
					case 2:
						st = project.Calendar.GetWorkingDate(date, true);
						break;
					case 3:
						en = project.Calendar.GetWorkingDate(date, false);
						break;
					case 5:
						if (st.getTime() > date.getTime()) {
							st = project.Calendar.GetWorkingDate(date, false);
							st = DateUtil.clearTime(st);
						}
						break;
					case 6: 
						if (DateUtil.clearTime(en).getTime() < date.getTime()) {
							Date workingDate = project.Calendar.GetWorkingDate(date, true);
							en = DateUtil.createDate(DateUtil.getYear(workingDate), DateUtil.getMonth(workingDate), DateUtil.getDate(workingDate), 23, 23, 59);
						}
						break;
					}

					task.put("Start", st);
					task.put("Finish", en);
					task.put("Duration", project.Calendar.GetWorkingDays(st, en));
				}
				
				applyConstraint(task);
				task.put("Work", summary.get("Work"));
			}
			
			if (task.get("Start") != null) {
				Date st = (Date) task.get("Start");
				Date en = (Date) task.get("Finish");
				if (start == DateUtil.MinValue || start.getTime() > st.getTime()) {
					start = copyDate(st);
				}
				if (finish == DateUtil.MaxValue || finish.getTime() < en.getTime()) {
					finish = copyDate(en);
				}
			}
			
			if (task.get("Work") != null) {
				work += Convert.toInt(task.get("Work")).intValue();
			}
		}
		
		Map summary = new HashMap();
		summary.put("Start", start);
		summary.put("Finish", finish);
		summary.put("Work", work);
		
		return summary;
	}

	@SuppressWarnings("unchecked")
	private void applyConstraint(Map task) {
		if (task.get("Start") == null)
			return;
		
		Date start = (Date) task.get("Start");
		Date finish = (Date) task.get("Finish");
		int duration = Convert.toInt(task.get("Duration"));
		
		if (!task.get("Summary").toString().equals("1")) {
			Date date = DateUtil.MinValue;
			if (task.get("ConstraintDate") != null)
				date = (Date) task.get("ConstraintDate");
			date = DateUtil.clearTime(date);
	
			int type;
			if ((type = Convert.toInt(task.get("ConstraintType").toString())) != 0 
					&& type != 1 && date == DateUtil.MinValue)
				throw sneakyThrow(new Exception("任务 " + task.get("Name") + " 有非宽松限制类型, 必须有限制日期"));
			
			// Types 2 and 4 pin or raise the start to the working date from the constraint date,
			// and type 5 lowers a later start. Types 3, 6 and 7 pick the start that ends the task
			// on that working date, with 6 moving only earlier finishes and 7 only later ones.
			switch (type) {
			case 2:
				start = project.Calendar.GetWorkingDate(date, true);
				break;
			case 3:
				date = project.Calendar.GetWorkingDate(date, false);
				start = project.Calendar.GetStart(date, duration);
				break;
			case 4:
				if (start.getTime() < date.getTime())
					start = project.Calendar.GetWorkingDate(date, true);
				break;
			case 5:
				if (start.getTime() > date.getTime()) {
					start = project.Calendar.GetWorkingDate(date, false);
					start = DateUtil.clearTime(start);
				}
				break;
			case 6:
				finish = DateUtil.clearTime(finish);
				if (finish.getTime() < date.getTime()) {
					Date workingDate = project.Calendar.GetWorkingDate(date, true);
					date = DateUtil.createDate(DateUtil.getYear(workingDate), DateUtil.getMonth(workingDate), DateUtil.getDate(workingDate), 23, 23, 59);
					start = project.Calendar.GetStart(date, duration);
				}
				break;
			case 7:
				finish = DateUtil.clearTime(finish);
				if (finish.getTime() > date.getTime()) {
					date = project.Calendar.GetWorkingDate(date, false);
					start = project.Calendar.GetStart(date, duration);
				}
				break;
			}
		}
			
		finish = project.Calendar.GetFinish(start, duration);
			
		Map window = getAncestorWindow(task);
		Date winStart = (Date) window.get("Start");
		Date winFinish = (Date) window.get("Finish");
		
		if (start.getTime() < winStart.getTime()) {
			start = winStart;
			finish = project.Calendar.GetFinish(start, duration);
		}
		
		if (finish.getTime() > winFinish.getTime()) {
			finish = winFinish;
			start = project.Calendar.GetStart(finish, duration);
			if (start.getTime() < winStart.getTime()) {
				duration = project.Calendar.GetWorkingDays(winStart, finish);
				task.put("Duration", duration);
				start = winStart;
			}
		}
		
		// The task is rewritten only when its span moved; a task with predecessors is then flagged
		// Conflict 1, since its link-derived dates were overridden.
		if (((Date) task.get("Start")).getTime() != start.getTime()
				|| ((Date) task.get("Finish")).getTime() != finish.getTime()) {
			task.put("Start", project.Calendar.GetWorkingDate(start, true));
			task.put("Finish", project.Calendar.GetFinish((Date) task.get("Start"), duration));
			
			ArrayList predecessorLinks;
			if ((predecessorLinks = (ArrayList) task.get("PredecessorLink")) != null && predecessorLinks.size() > 0)
				task.put("Conflict", 1);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Map getAncestorWindow(Map task) {
		int i, count;
		Date start = DateUtil.MinValue, finish = DateUtil.MaxValue;
		
		ArrayList ancestors;
		ancestors = project.GetAncestors(task.get("UID").toString());
		ArrayUtil.Reverse(ancestors);
		
		for (i = 0, count = ancestors.size(); i < count; i++) {
			Map ancestor = (Map) ancestors.get(i);
			int fixedDate = Convert.toInt(ancestor.get("FixedDate")).intValue();
			
			if (fixedDate == 1 && ancestor.get("Start") != null && ancestor.get("Finish") != null) {
				start = (Date) ancestor.get("Start");
				finish = (Date) ancestor.get("Finish");
				break;
			}
			
			Date date = DateUtil.MinValue;
			if (ancestor.get("ConstraintDate") != null)
				date = (Date) ancestor.get("ConstraintDate");
			date = DateUtil.clearTime(date);
			
			int type;
			if ((type = Convert.toInt(ancestor.get("ConstraintType").toString())) != 0 
					&& type != 1 && date == DateUtil.MinValue)
				throw sneakyThrow(new Exception("任务 " + ancestor.get("Name") + " 有非宽松限制类型, 必须有限制日期"));
			
			switch (type) {
			case 2:
			case 4:
				start = project.Calendar.GetWorkingDate(date, true);
				break;
			case 3:
			case 7:
				finish = project.Calendar.GetWorkingDate(date, false);
				break;
			}
		}
		
		Map window = new HashMap();
		window.put("Start", start);
		window.put("Finish", finish);
		
		return window;
	}
	
	@SuppressWarnings("unchecked")
	private Date GetPredecessorDate(Map task, Date defaultDate) {
		ArrayList predecessorLinks = (ArrayList) task.get("PredecessorLink");
		if (predecessorLinks == null || predecessorLinks.size() == 0)
			return defaultDate;
		
		int duration = Convert.toInt(task.get("Duration").toString());
		
		Date start = DateUtil.MinValue;
		int j, jc = predecessorLinks.size();
		for (j = 0; j < jc; j++) {
			Map link = (Map) predecessorLinks.get(j);
			Map predecessorTask;
			if ((predecessorTask = project.GetTaskByUID(link.get("PredecessorUID").toString())) != null) {
				// An unscheduled predecessor stops the search; this task is reached again once
				// that predecessor schedules its successors.
				if (predecessorTask.get("__orderTime") == null)
					return DateUtil.MinValue;
				
				Date predecessorStart = copyDate(predecessorTask.get("Start"));
				Date predecessorFinish = copyDate(predecessorTask.get("Finish"));
				
				Date taskStart = predecessorStart;
				switch (Convert.toInt(link.get("Type").toString())) {
				case 0:
					taskStart = project.Calendar.GetStart(predecessorFinish, duration);
					break;
				case 1:
					taskStart = project.Calendar.GetWorkingDate(DateUtil.addDate(predecessorFinish, 1), true);
					break;
				case 2:
					{
						Date taskFinish = project.Calendar.GetWorkingDate(DateUtil.addDate(predecessorStart, -1), false);
						taskStart = project.Calendar.GetStart(taskFinish, duration);
					}
					break;
				}
				
				int lag;
				if ((lag = Convert.toInt(link.get("LinkLag")).intValue()) != 0)
					taskStart = project.Calendar.GetWorkingStartDate(taskStart, lag);
				
				if (start == DateUtil.MinValue || start.getTime() < taskStart.getTime())
					start = taskStart;
			}
		}
		
		if (start == DateUtil.MinValue)
			start = defaultDate;
		
		return start;
	}
	
	
	/**
	 * A new Date with the same instant, so changes to one object do not reach the other.
	 */
	private static Date copyDate(Object date) {
		return new Date(((Date) date).getTime());
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
