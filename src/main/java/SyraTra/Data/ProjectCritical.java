/*
 * Marks critical tasks by walking every predecessor path that ends at a task with the latest
 * finish. CreateCritical clears earlier EarlyStart, EarlyFinish, LateStart and LateFinish and
 * resets Critical to 0, then takes the last tasks from GetLastTasks and their chains from
 * GetTaskChains. Each chain runs from a last task back towards one with no predecessors, so index
 * j+1 is task j's predecessor and j-1 its successor. Dates come from those neighbours through the
 * link type and the project calendar.
 */
package SyraTra.Data;

import SyraTra.Utils.Convert;
import SyraTra.Utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProjectCritical {

	private Project project = null;

	/**
	 * Scratch state for GetTaskChains: chainPath is the current depth-first path and taskChains
	 * gathers a copy of it at each task with no predecessor links.
	 */
	private ArrayList taskChains = null, chainPath = null;

	public ProjectCritical(Project owner, Map options) {
		this.project = owner;
	}

	public void CreateCritical() {
		ArrayList tasks = project.GetTaskList();
		for (int i = 0; i < tasks.size(); i++) {
			HashMap task = (HashMap) tasks.get(i);
			task.remove("EarlyStart");
			task.remove("EarlyFinish");
			task.remove("LateStart");
			task.remove("LateFinish");
			task.put("Critical", 0);
		}
		ArrayList lastTasks = GetLastTasks();
		ArrayList chains = GetTaskChains(lastTasks);
		for (int i = 0; i < chains.size(); i++) {
			ArrayList chain = (ArrayList) chains.get(i);
			for (int j = 0; j < chain.size(); j++) {
				HashMap task = (HashMap) chain.get(j);
				int dur = Convert.toInt(task.get("Duration").toString());
				int next = j + 1;
				if (next >= 0 && next <= chain.size() - 1) {
					HashMap predecessor = (HashMap) chain.get(next);
					// Early dates come from the predecessor's own Start and Finish, copied so
					// stored Dates are not shared. Example for FS: a predecessor finishing Friday
					// with weekends off gives EarlyStart on Monday.
					Date start = copyDate(predecessor.get("Start"));
					Date finish = copyDate(predecessor.get("Finish"));
					Map link = project.GetPredecessorLink(task.get("UID")
							.toString(), predecessor.get("UID").toString());
					int type = Convert.toInt(link.get("Type").toString())
							.intValue();
					switch (type) {
					case 0: // FF
						task.put("EarlyFinish", finish);
						task.put("EarlyStart", project.Calendar.GetStart(
								((Date) task.get("EarlyFinish")), dur));
						break;
					case 1: // FS
						task.put("EarlyStart", project.Calendar.GetWorkingDate(
								DateUtil.addDate(finish, 1), true));
						task.put("EarlyFinish", project.Calendar.GetFinish(
								((Date) task.get("EarlyStart")), dur));
						break;
					case 2: // SF
						task.put("EarlyFinish", project.Calendar
								.GetWorkingDate(DateUtil.addDate(start, -1),
										false));
						task.put("EarlyStart", project.Calendar.GetStart(
								((Date) task.get("EarlyFinish")), dur));
						break;
					case 3: // SS
						task.put("EarlyStart", start);
						task.put("EarlyFinish", project.Calendar.GetFinish(
								((Date) task.get("EarlyStart")), dur));
						break;
					}
				} else {
					// The chain's last entry has no predecessor here and keeps its own dates as
					// early dates.
					task.put("EarlyStart", task.get("Start"));
					task.put("EarlyFinish", task.get("Finish"));
				}
				int prev = j - 1;
				if (prev >= 0 && prev <= chain.size() - 1) {
					HashMap successor = (HashMap) chain.get(prev);
					// Late dates mirror early ones from the successor side; FS ends on the working
					// day at or before the day preceding the successor's start.
					Date start = copyDate(successor.get("Start"));
					Date finish = copyDate(successor.get("Finish"));
					Map link = project.GetPredecessorLink(successor.get("UID")
							.toString(), task.get("UID").toString());
					int type = Convert.toInt(link.get("Type").toString())
							.intValue();
					switch (type) {
					case 0: // FF
						task.put("LateFinish", finish);
						task.put("LateStart", project.Calendar.GetStart(
								((Date) task.get("LateFinish")), dur));
						break;
					case 1: // FS
						task.put("LateFinish", project.Calendar
								.GetWorkingDate(DateUtil.addDate(start, -1),
										false));
						task.put("LateStart", project.Calendar.GetStart(
								((Date) task.get("LateFinish")), dur));
						break;
					case 2: // SF
						task.put("LateStart", project.Calendar.GetWorkingDate(
								DateUtil.addDate(finish, 1), true));
						task.put("LateFinish", project.Calendar.GetFinish(
								((Date) task.get("LateStart")), dur));
						break;
					case 3: // SS
						task.put("LateStart", start);
						task.put("LateFinish", project.Calendar.GetFinish(
								((Date) task.get("LateStart")), dur));
						break;
					}
				} else {
					// The chain's first entry has no successor and keeps its own dates; the prev
					// check below marks it critical.
					task.put("LateStart", task.get("Start"));
					task.put("LateFinish", task.get("Finish"));
				}
			}
			// Walks back from the final task, marking critical while EarlyStart is on or after
			// LateStart, and stops at the first task left non-critical. A task already critical
			// from an earlier chain is skipped; a shared task keeps the dates from the latest
			// chain.
			for (int j = 0; j < chain.size(); j++) {
				// set critical task
				HashMap task = (HashMap) chain.get(j);
				if (task.get("Critical").toString().equals("1")) {
					continue;
				}
				Date start = (Date) task.get("EarlyStart");
				Date lateStart = (Date) task.get("LateStart");
				if (start.getTime() >= lateStart.getTime()) {
					task.put("Critical", 1);
				}
				int prev = j - 1;
				if (prev < 0 || prev > chain.size() - 1) {
					task.put("Critical", 1);
				}
				if (task.get("Milestone") != null
						&& task.get("Milestone").toString().equals("1")) {
					task.put("Critical", 1);
				}
				if (task.get("Critical") == null
						|| task.get("Critical").toString().equals("0")) {
					break;
				}
			}
		}
	}

	/**
	 * 获取任务连接(所有任务链)
	 */
	public ArrayList GetTaskChains(ArrayList root) {

		taskChains = new ArrayList();
		chainPath = new ArrayList();

		for (int i = 0; i < root.size(); i++) {
			HashMap item = (HashMap) root.get(i);
			collectChains(item);
		}

		return taskChains;
	}

	/**
	 * Depth-first walk back through PredecessorLink; a null task or one without Start or Finish
	 * ends its branch with no chain, and the final remove pops the task so branches share one
	 * path.
	 */
	private void collectChains(Map task) {
		if (task == null || task.get("Start") == null
				|| task.get("Finish") == null) {
			return;
		}

		chainPath.add(task);

		ArrayList predecessorLinks = (ArrayList) task.get("PredecessorLink");

		if (predecessorLinks == null || predecessorLinks.size() <= 0) {

			ArrayList chain = (ArrayList) chainPath.clone();
			this.taskChains.add(chain);
		} else {
			for (int i = 0; i < predecessorLinks.size(); i++) {
				Map link = (Map) predecessorLinks.get(i);
				collectChains(project.GetTaskByUID(link.get("PredecessorUID").toString()));
			}
		}
		chainPath.remove(chainPath.size() - 1);
	}

	/**
	 * 获取最后一个任务
	 */
	public ArrayList GetLastTasks() {
		// The first pass finds the largest Finish instant, the second keeps every task with
		// exactly that instant, so ties all count; with no Finish anywhere the list is empty.
		ArrayList lastTasks = new ArrayList();
		ArrayList taskList = project.GetTaskList();
		long lastFinish = -1;
		for (int i = 0; i < taskList.size(); i++) {
			HashMap task = (HashMap) taskList.get(i);
			if (task == null || task.get("Finish") == null) {
				continue;
			}
			Date finish = (Date) task.get("Finish");
			long finishTime = finish.getTime();
			if (finishTime > lastFinish) {
				lastFinish = finishTime;
			}
		}
		for (int i = 0; i < taskList.size(); i++) {
			HashMap task = (HashMap) taskList.get(i);
			if (task == null || task.get("Finish") == null) {
				continue;
			}
			Date finish = (Date) task.get("Finish");
			long finishTime = finish.getTime();
			if (finishTime == lastFinish) {
				lastTasks.add(task);
			}
		}
		return lastTasks;
	}

	private static Date copyDate(Object date) {
		return new Date(((Date) date).getTime());
	}

}
