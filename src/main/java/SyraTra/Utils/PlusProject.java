/*
 * Converts project data between the MSProject map form and a day-based, tree-shaped form. Read
 * takes MSProject.Read's map and changes it in place. It turns task durations and predecessor lags
 * into days, scales resource and assignment units by 100 and keeps only base calendars. It also
 * moves each assignment into its task's "Assignments" list and nests tasks under "children" by
 * OutlineNumber. Write reverses these unit changes on the given map in place, flattens the tree
 * with Tree.ToTable and passes the result to MSProject.Write.
 */
package SyraTra.Utils;

import SyraTra.Data.Project;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PlusProject 
{
	/**
	 *	按 PlantProject 的格式读取数据
	 */
	public static HashMap Read(String FileName) throws IOException,ParseException,ParserConfigurationException,SAXException
	{
		// Every later step mutates this map and its nested lists; this same map is returned at the
		// end, not the Project built from it.
		HashMap ms = MSProject.Read(FileName);
		// Keyed by the UID's string form so the assignment pass can find a task from its TaskUID
		// text.
		HashMap tasks = new HashMap();//任务hash
		//task
		ArrayList dat = (ArrayList)ms.get("Tasks");
		for(int i=0,j=dat.size();i<j;i++)
		{
		    HashMap task=(HashMap)dat.get(i);
		    tasks.put(task.get("UID").toString(), task);
		    //按天为单位
		    int duration = Convert.toInt(task.get("Duration"));
		    // Values from 1 to 7 round up to one day; all others use integer division, so 20
		    // becomes 2, 8 becomes 1 and 0 stays 0.
		    if( duration > 0 && duration < 8)
		    	duration = 1;
		    else
		    	duration = (duration / 8);
		    task.put("Duration", duration);
		    //开始时间清零，结束时间设为当天末尾
		    if ( duration != 0 ){
			    Date start = (Date)task.get("Start");
			    Date finish = (Date)task.get("Finish");
				task.put("Start", DateUtil.clearTime(start));
				task.put("Finish", DateUtil.createDate(DateUtil.getYear(finish), DateUtil.getMonth(finish), DateUtil.getDate(finish),23, 23, 59) );
		    }
		    //PredecessorLink
		    //convert lag to days
		    ArrayList PredecessorLink = (ArrayList)task.get("PredecessorLink");
		    // Tasks without links skip this; each nonzero LinkLag is integer-divided by 4800, so
		    // 9600 becomes 2 and 2400 becomes 0.
		    if(PredecessorLink!=null)
		    {
		    	for(int m=0,n=PredecessorLink.size();m<n;m++)
		    	{
			        Map PredecessorLinkItem = (Map)PredecessorLink.get(m);
			        int LinkLag = Convert.toInt(PredecessorLinkItem.get("LinkLag")).intValue();
			        if ( LinkLag != 0 )
			        	PredecessorLinkItem.put("LinkLag", LinkLag / 4800 );
		    	}
		    }
		}
		//只保留基本日历:
		for(int i=((ArrayList)ms.get("Calendars")).size()-1;i>=0;i--)
		{
			//remove non-base calendars
			Map	cal = (Map)((ArrayList)ms.get("Calendars")).get(i);
			// The loop runs backwards so removing index i does not shift entries still to be
			// checked; a calendar is kept unless IsBaseCalendar's text is exactly "0".
			if (cal.get("IsBaseCalendar").toString().equals("0") ) ((ArrayList)ms.get("Calendars")).remove(i);
		}
		//resources
		HashMap resources = new HashMap();//资源hash
		for(int i=((ArrayList)ms.get("Resources")).size()-1;i>=0;i--)
		{
		    HashMap resource = (HashMap)((ArrayList)ms.get("Resources")).get(i);
		    resources.put(resource.get("UID").toString(), resource);
			// MaxUnits becomes a rounded whole number of hundredths: 1.0 gives 100 and 0.5 gives
			// 50.
			resource.put("MaxUnits", Convert.toInt(Math.round(Convert.toDouble(resource.get("MaxUnits")) *100)) );
		}
		//assignment:
		for(int i=((ArrayList)ms.get("Assignments")).size()-1;i>=0;i--)
		{
		    HashMap assignment = (HashMap)((ArrayList)ms.get("Assignments")).get(i);
		    assignment.put("Units", Convert.toInt(Math.round(Convert.toDouble(assignment.get("Units")) *100)) );
		    String taskUID = assignment.get("TaskUID").toString();
		    HashMap resource = (HashMap)resources.get(assignment.get("ResourceUID").toString());
		    //资源未找到
		    if ( resource == null ){
				continue;
		    }
		    HashMap task = (HashMap)tasks.get(taskUID);
		    //任务未找到
		    if ( task == null ){
				continue;
		    }
		    //新建
			ArrayList taskAssignments = (ArrayList)task.get("Assignments");
		    // The list is created only on a task's first assignment, so tasks without assignments
		    // have no Assignments key.
		    if ( taskAssignments == null )
		       task.put("Assignments", taskAssignments = new ArrayList()); //按任务设定资源分配
		    taskAssignments.add(assignment);
		}
		//去掉分配：分配现在已经都放到各任务中了
		ms.remove("Assignments");
		//使用成树型的任务
		ms.put("Tasks", buildHierarchy(dat, "children"));
		// By this point buildHierarchy has sorted dat in place, and Tasks holds only top-level
		// tasks with subtasks nested under "children".
		Project project = new Project();
		project.Logic=true; 
		project.Load(ms);
		project.OrderProjectByStart();
		return ms;
	}
	
    /**
     *	将项目写为 PlusProject 的数据格式
     */
    public static void Write(String FileName,Map project) 
    {
		//树型转表形：并将里面的分配也统计进来
	    ArrayList data = (ArrayList)project.get("Tasks");
	    // Flattens the tree in preorder, setting each task's ParentTaskUID to its parent's UID, or
	    // to "-1" for top-level tasks; Tasks must be present.
	    data = Tree.ToTable(data,"-1"/*ConstNoPrimaryKey*/,"children","UID","ParentTaskUID");
	    project.put("Tasks", data);
	    //组织相关信息
	    ArrayList assignments = new ArrayList();
	    for(Object datatask : data)
	    {
			HashMap task;
			//天转为小时:
			int duration = Convert.toInt((task=(HashMap)datatask).get("Duration")).intValue();
			// Shifting left by 3 multiplies days by 8, so 2 becomes 16, reversing Read's division.
			duration = duration << 3;
			task.put("Duration",duration);
			//convert lag from days
			ArrayList PredecessorLink = (ArrayList)task.get("PredecessorLink");
			// Nonzero lags are multiplied by 4800; a lag that Read truncated to 0 stays 0.
			if(PredecessorLink!=null)
			{
				for(int m=0,n=PredecessorLink.size();m<n;m++)
				{
				    Map PredecessorLinkItem = (Map)PredecessorLink.get(m);
				    int LinkLag = Convert.toInt(PredecessorLinkItem.get("LinkLag")).intValue();
				    if ( LinkLag != 0 )
				    	PredecessorLinkItem.put("LinkLag", LinkLag*4800 );
				}
			}
		    //收集assignments
		    ArrayList taskAssignments = (ArrayList)task.get("Assignments");
		    // Assignments live inside tasks after Read, so they are gathered here for the Units
		    // scaling below.
		    if(taskAssignments!=null)assignments.addAll(taskAssignments);
	    }
	    ArrayList resources = (ArrayList)project.get("Resources");
	    if (resources!=null )
	    {
			for(int i=resources.size()-1;i>=0;i--)
			{
				HashMap resource=(HashMap)resources.get(i);
			    // Integer division reverses Read's scaling: 100 becomes 1, and 150 also becomes 1.
			    resource.put("MaxUnits", Convert.toInt(resource.get("MaxUnits"))/100);
			}
	    }
	    for(int i=assignments.size()-1;i>=0;i--)
	    {
	    	HashMap assignment=(HashMap)assignments.get(i);
	    	assignment.put("Units", Convert.toInt(assignment.get("Units"))/100);
	    }
	    //使用标准格式写入
    	MSProject.Write(FileName,project);
    }
	
    /**
	 * 求树形层次：
	 */
	private static ArrayList buildHierarchy(ArrayList data,String key){
		//order date by id:
		HashMap root;//根
		// Rows are sorted in place with IDCompare only when the first row has an ID key.
		if(data.size()>0 && ((Map)data.get(0)).containsKey("ID")){ //按id排序
			Collections.sort(data, new IDCompare());
		}
		root = new HashMap(); root.put(key,new ArrayList());
		// Old children lists are cleared first so that running again on the same rows does not add
		// duplicate links.
		for(int i=0,j=data.size();i<j;i++){
			( (Map)data.get(i) ).remove(key);
		}
		String parent_key;
		// Holds only rows already placed, so a parent is found only if it comes earlier in the
		// order; a later duplicate OutlineNumber replaces the earlier row for children that
		// follow.
		HashMap child_map = new HashMap();  //按OutlineNumber保存已处理的结点
		for(int i=0,j=data.size();i<j;i++){
		    //get parent id
		    Map child = (Map)data.get(i);  //当前结点
		    String wbs = child.get("OutlineNumber").toString(); //树形记号
		    Map parent;
		    ArrayList children; //父亲结点的children属性！
		    int dot = wbs.lastIndexOf(".");
		    // The parent key is the OutlineNumber up to its last dot: "1.2.3" gives "1.2" and "4"
		    // gives "". A row whose parent key matches no placed row, including a top-level row,
		    // attaches to the root.
		    parent_key = dot >= 0?wbs.substring(0,dot):"";
		    if((parent = (Map)child_map.get(parent_key))==null ){
		    	parent = root;
			}
			if((children = (ArrayList)parent.get(key))==null){ //换为children属性！
				parent.put(key,children = new ArrayList());
			}
			children.add(child);
			child_map.put(wbs, child);
		}
		// The root's children are the top-level rows.
		return (ArrayList)root.get(key); //调取用结点的children值
	}

}
