/*
 * Builds one scrolling window of a project's task view. GetView reads the row range, expand mode
 * and node list from the request map, optionally expands the ancestors of a jump-to task, flattens
 * the project's task list into visible rows and slices rows StartRow..EndRow out of them.
 * flattenVisibleTasks writes "_ViewIndex" and "expanded" marks into the shared task maps, and the
 * later date, window and link steps read those marks, so it must run before them. The result is
 * the project's data-view map, extended with the window's tasks, the visible row count, widened
 * view dates, off-window linked tasks and the request map with any adjusted rows.
 */
package SyraTra.Data;

import SyraTra.Utils.Convert;
import SyraTra.Utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 传送一段视图数据.<br>
 * Params["StartRow"]表示起始行(必须参数)<br>
 * Parmas["EndRow"]表示终止行(必须参数)<br>
 * Parmas["ExpandedAll"]表示是否全部展开(必须参数)<br>
 * Parmas["Nodes"]中有未展开的摘要任务UID集合(必须参数).<br>
 * 返回的数据除了GetDataView()获得的数据外，还有一个Data["CollapsedView"]表示返回的当前视图数据信息，有以下属性：
 * Params["StartRow"]表示起始行(必须参数)<br>
 * Parmas["EndRow"]表示终止行(必须参数)<br>
 * Parmas["ExpandedAll"]表示是否全部展开(必须参数)<br>
 * Parmas["Nodes"]中有未展开的摘要任务UID集合(必须参数).<br>
 *
 */
public class ProjectView {
    /**
     * Source of the data view, the task list and UID lookups; set once by the constructor.
     */
    private Project project;
    public ProjectView(Project project) {
        this.project = project;
    }
    public Map GetView(Map params) {
        int startRow=Convert.toInt(params.get("StartRow"));
        int endRow=Convert.toInt(params.get("EndRow"));
        Boolean expandedAll = Convert.toBoolean(params.get("ExpandedAll"));
        // The meaning of Nodes flips with ExpandedAll: when true it lists summary UIDs to keep
        // collapsed, otherwise the ones to show expanded, and flattenVisibleTasks applies that
        // rule. This list is changed in place when StartTaskUID is given.
        ArrayList nodes = (ArrayList) params.get("Nodes");
        Map dataView = this.project.GetDataView();
        ArrayList taskList = this.project.GetTaskList();
        // ArrayList.clone is shallow, so this holds the same task maps and later sees the
        // _ViewIndex marks that flattenVisibleTasks writes.
        ArrayList allTasks = (ArrayList) taskList.clone();
        String startTaskUid = Convert.toString(params.get("StartTaskUID"));

        // ----------------------- 转换节点展开形式 ---------------------------

        // 处理任务节点的展开与收缩
        if (StringUtil.isNullOrEmpty(startTaskUid) == false) {
            // 获取起始任务
            Map startTask = this.project.GetTaskByUID(startTaskUid);
            String startOutline = startTask.get("OutlineNumber").toString();
            int count = taskList.size();
            for (int i = 0; i < count; i++) {
                Map item = (Map) taskList.get(i);
                String uid = item.get("UID").toString();
                String outline = item.get("OutlineNumber").toString();
                // 如果当前OutlineNumber是startOutline的父节点,则更新展开节点列表
                if (startOutline.indexOf(outline + ".") == 0) {
                    if (expandedAll) {
                        nodes.remove(uid);
                    } else {
                        if (nodes.indexOf(uid) == -1)
                            nodes.add(uid);
                    }
                }
                // 如果是该节点,终止搜索
                if (item.get("UID").toString() == startTaskUid)
                    break;
            }
        }

        // --------------------- 计算需要输出的任务数据体 -----------------------
        // 获取展开的可视任务数据体
        ArrayList tasks = flattenVisibleTasks(taskList, expandedAll, nodes);
        //项开始日期
        java.util.Date projectStart = null;
        //项完成日期
        java.util.Date projectFinish = null;

        //如果指定了开始关键任务，则计算跳转任务的行
        if (StringUtil.isNullOrEmpty(startTaskUid) == false) {
            // 获取关键任务的行号
            int startRowIndex = indexOfUid(startTaskUid, tasks);
            // The window keeps its height and moves to the start task: with StartRow 10, EndRow 30
            // and the task at visible row 50, rows is 20 and the window becomes 50..70. The new
            // values are written back into params, which is returned as CollapsedView, so the
            // caller learns where the view landed. If the task is still hidden, the requested
            // window is kept.
            if (startRowIndex != -1) {
                int rows = (endRow - startRow);
                startRow = startRowIndex;
                endRow = startRow + rows;
                params.put("StartRow", startRow);
                params.put("EndRow", endRow);
            }
        }

        // 以展开的数据行数
        int totalRows = tasks.size();
        // 以项目的开始和完成日期为初值
        projectStart = (java.util.Date) dataView.get("StartDate");
        // Both project dates must be non-null Dates, because each task date that is present below
        // is compared against them.
        projectFinish = (java.util.Date) dataView.get("FinishDate");

        // 获取完整的UID数据索引集合 -- 用于查找链接
        Map taskIndexedByUID = new HashMap();
        // Only visible rows are indexed here, so a later predecessor lookup returns null for a
        // task hidden under a collapsed summary. The same pass widens the view dates to cover the
        // planned and actual dates of every visible task, not just the window.
        int count3 = tasks.size();
        for (int i = 0; i < count3; i++) {
            Map item = (Map) tasks.get(i);
            java.util.Date start = null;
            java.util.Date finish = null;
            // 若任务的开始时间小于项目开始时间，修改项目开始时间
            if (StringUtil.isNullOrEmpty(item.get("Start")) == false) {
                start = (java.util.Date) item.get("Start");
                if (start.getTime() < projectStart.getTime()) {
                    projectStart = start;
                }
            }
            // 若任务的结束时间大于项目完成时间，修改项目完成时间
            if (StringUtil.isNullOrEmpty(item.get("Finish"))==false) {
                finish = (java.util.Date) item.get("Finish");
                if (finish.getTime() > projectFinish.getTime()) {
                    projectFinish = finish;
                }
            }
            // 若任务的实际开始时间小于项目开始时间，修改项目开始时间
            if (StringUtil.isNullOrEmpty(item.get("ActualStart"))==false) {
                start = (java.util.Date) item.get("ActualStart");
                if (start.getTime() < projectStart.getTime()) {
                    projectStart = start;
                }
            }
            // 若任务的实际结束时间大于项目完成时间，修改项目完成时间
            if (StringUtil.isNullOrEmpty(item.get("ActualFinish"))==false) {
                finish = (java.util.Date) item.get("ActualFinish");
                if (finish.getTime() > projectFinish.getTime()) {
                    projectFinish = finish;
                }
            }
            taskIndexedByUID.put(item.get("UID"), item);
        }

        //获取可视化的任务数据体
        ArrayList collapsedViewTasks = new ArrayList();
        // 获取可视化的任务数据体集合索引
        Map collapsedViewTasksIndexedByUID = new HashMap();
        // EndRow is inclusive: StartRow 0 and EndRow 19 give up to 20 rows, fewer when the visible
        // list is shorter. A StartRow past the end yields an empty window.
        for (int i = startRow; i <= endRow; i++) {
            if (i >= tasks.size()) break;
            Map item = (Map) tasks.get(i);
            if (item != null) {
                collapsedViewTasks.add(item);
                collapsedViewTasksIndexedByUID.put(item.get("UID"), item);
                // 获取前置任务名称
                ArrayList links = (ArrayList) item.get("PredecessorLink");
                if (links != null && links.size() > 0) {
                    int count2 = links.size();
                    for (int k = 0; k < count2; k++) {
                        Map link = (Map) links.get(k);
                        // 任务链接
                        String uid = link.get("PredecessorUID").toString();
                        // Names come from the project rather than taskIndexedByUID, so
                        // predecessors hidden in collapsed summaries are still resolved; the link
                        // maps are updated in place.
                        Map predecessorTask = this.project.GetTaskByUID(uid);
                        link.put("PredecessorID", predecessorTask.get("ID"));
                        link.put("PredecessorName", predecessorTask.get("Name"));
                    }
                }
            }
        }

        // --------------- 如果在前端行之前有包含的依赖关系，则将前置节点加入可视化的任务数据体集合 ---------------
        Map firstTask = null, lastTask = null;
        int firstTaskIndex = 0, lastTaskIndex = 0;
        ArrayList linkTasks = new ArrayList();
        // With an empty window nothing is collected and LinkTasks stays empty.
        if (collapsedViewTasks.size() > 0) {
            firstTask = (Map) collapsedViewTasks.get(0);
            lastTask = (Map) collapsedViewTasks.get(collapsedViewTasks.size() - 1);
            firstTaskIndex = Convert.toInt(firstTask.get("_ViewIndex"));
            lastTaskIndex = Convert.toInt(lastTask.get("_ViewIndex"));
            // 检测是否有横跨终止点的跨层级依赖
            int count2 = allTasks.size();
            for (int i = 0; i < count2; i++) {
                Map item = (Map) allTasks.get(i);
                String uid = item.get("UID").toString();
                // Tasks hidden by a collapsed summary carry no _ViewIndex after flattening and
                // take no part in link collection.
                if (item.containsKey("_ViewIndex") == false) {
                    continue;
                }
                int viewIndex = Convert.toInt(item.get("_ViewIndex")); // 获得全展开数据体中的索引位置。
                ArrayList links = (ArrayList) item.get("PredecessorLink");
                if (links != null && links.size() > 0) {
                    int linkCount = links.size();
                    for (int k = 0; k < linkCount; k++) {
                        Map link = (Map) links.get(k);
                        // 获得依赖数据
                        String predecessorUid = link.get("PredecessorUID").toString();
                        Map predecessor = (Map) taskIndexedByUID.get(predecessorUid);
                        if (predecessor == null || predecessor.containsKey("_ViewIndex") == false) {
                            continue;
                        }
                        int predecessorViewIndex = Convert.toInt(predecessor.get("_ViewIndex")); // 获得全展开数据体中的索引位置。
                        // 任务或依赖在区域中，或依赖跨越整个区域时，将区域外的任务加入
                        if ((viewIndex >= firstTaskIndex && viewIndex <= lastTaskIndex)
                                || (predecessorViewIndex >= firstTaskIndex && predecessorViewIndex <= lastTaskIndex)
                                || ((viewIndex < firstTaskIndex) && (predecessorViewIndex > lastTaskIndex))
                                || ((predecessorViewIndex < firstTaskIndex) && (viewIndex > lastTaskIndex))) {
                            if (collapsedViewTasksIndexedByUID.get(uid) == null) {
                                if (linkTasks.contains(item)==false) {
                                    linkTasks.add(item);
                                }
                            }
                            if (collapsedViewTasksIndexedByUID.get(predecessorUid) == null) {
                                if (linkTasks.contains(predecessor)==false) {
                                    linkTasks.add(predecessor);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 返回的数据
        dataView.put("Tasks", collapsedViewTasks); //Tasks

        // TaskCount is the number of visible rows in the whole flattened list, not the window
        // size, so the caller can size its scroll range.
        dataView.put("TaskCount", totalRows);
        dataView.put("ViewStartDate", projectStart);
        dataView.put("ViewFinishDate", projectFinish);
        dataView.put("LinkTasks", linkTasks);// 可视区域外的依赖任务节点

        // 当前视图参数信息
        dataView.put("CollapsedView", params);

        return dataView;
    }
    /**
     * Walks tasks in outline order and drops every descendant of a collapsed summary. baseLevel
     * holds the level of the summary being skipped and is cleared at the first later task that is
     * not deeper. With levels A1 (collapsed summary), B2, C2, D1: A is kept, B and C are skipped,
     * D ends the skip, and the result A, D gets _ViewIndex 0 and 1. A summary collapses when it is
     * in nodes under expandedAll, or when it is absent from nodes otherwise.
     */
    private static ArrayList flattenVisibleTasks(ArrayList tasks, Boolean expandedAll, ArrayList nodes) {
        Map taskHash = new HashMap();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            taskHash.put(nodes.get(i),1);
        }
        ArrayList list = new ArrayList();
        int baseLevel = -1;
        for (int i = 0,count2=tasks.size(); i < count2; i++) {
            Map item = (Map) tasks.get(i);
            String uid = item.get("UID").toString();
            // Marks from an earlier call are cleared first, so hidden tasks end up without a
            // _ViewIndex.
            item.remove("_ViewIndex");
            int summary = Convert.toInt(item.get("Summary"));
            int currentLevel = Convert.toInt(item.get("OutlineLevel"));
            // Every summary starts as expanded (1) and is set to 0 below only if it collapses;
            // non-summaries lose the flag.
            if (summary == 1) {
                item.put("expanded", 1);
            } else {
                item.remove("expanded");
            }

            // 结束早前的前置层次
            if (baseLevel != -1) {
                // 去掉摘要包含的项目
                if (currentLevel <= baseLevel) {
                    // The task that ends the skip is examined again below and may start a new
                    // collapsed range itself.
                    baseLevel = -1;
                    list.add(item);
                }
            } else {
                //不属于中间层次
                list.add(item);
            }

            // 标明不收缩前置
            if (baseLevel != -1) {
                continue;
            } else {
                // 判断是否为摘要
                if (summary == 1) {
                    // 如果展开所有子层次
                    if (expandedAll) {
                        // 并且包含摘要中,收缩
                        if (taskHash.get(uid) != null) {
                            baseLevel = currentLevel;
                            item.put("expanded", 0);
                        }
                    } else {
                        // 如果不包含摘要中，收缩
                        if (taskHash.get(uid) == null) {
                            baseLevel = currentLevel;
                            item.put("expanded", 0);
                        }
                    }
                }
            }
        }

        // 标记索引位置
        int count2 = list.size();
        for (int i = 0; i < count2; i++) {
            Map item = (Map) list.get(i);
            item.put("_ViewIndex", i);
        }
        return list;
    }
    /**
     * Linear search of the visible list by UID string equality; returns -1 when the task is not a
     * visible row.
     */
    private static int indexOfUid(String uid, ArrayList tasks) {

        int count = tasks.size();
        for (int i = 0; i < count; i++) {
            Map item = (Map) tasks.get(i);
            String taskUid = item.get("UID").toString();
            if (taskUid.equals(uid)) return i;
        }
        return -1;
    }
}
