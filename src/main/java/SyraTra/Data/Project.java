/*
 * Holds a project as a loosely typed map of project fields, calendars, resources and a nested task
 * tree, and keeps indexes over it. Construction and Load both end in reload. reload rebuilds a
 * synthetic root task, resolves the calendar and creates the ordering and critical-path helpers.
 * It then calls indexTasks, which numbers the tasks, flattens the tree into taskList, builds UID
 * and ID lookups and cleans predecessor links. Lookups read those indexes, so they reflect the
 * tree as of the last reload or OrderProjectByStart call. View methods copy project fields, filter
 * and reorder tasks, and detach child lists before JSON encoding, while the static Encode can
 * rewrite large task trees as positional rows.
 */
package SyraTra.Data;

import SyraTra.Utils.ArrayUtil;
import SyraTra.Utils.Convert;
import SyraTra.Utils.DateUtil;
import SyraTra.Utils.JSON;
import SyraTra.Utils.StringUtil;
import SyraTra.Utils.Tree;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Project{
    /**
     * Key under which each task keeps its child list and which every tree walk here reads; the
     * static Encode and toTaskRows use the literal key "children" instead.
     */
    public String nodesField;
    private Boolean showSummary;
    /**
     * Backing project map; Load replaces it and reload adds Calendars (with CalendarUID) and
     * Resources when they are absent.
     */
    private Map data;
    /**
     * Synthetic parent of the top-level tasks, registered in taskMapByUID under RootUID so
     * top-level tasks resolve to it as their parent; GetAncestors stops when it reaches it.
     */
    private Map rootTask;
    /**
     * Flattened tree built by indexTasks; GetTaskList hands out copies of this list.
     */
    private ArrayList taskList;
    private Map taskMapByUID;
    /**
     * Keyed by the ID assigned in assignOutline, stored as a string.
     */
    private Map taskMapByID;
    /**
     * UID of the synthetic root; assignOutline writes it as ParentTaskUID of top-level tasks, and
     * indexTasks rejects data whose tasks already use it.
     */
    public String RootUID;
    private String rootParentUID;
    private ProjectView view;
    private ProjectValidator validator;
    public ProjectCalendar Calendar;
    private ProjectOrder order;
    private ProjectCritical critical;
    /**
     * Gate for OrderProjectByStart: while false, both overloads return without reindexing or
     * scheduling.
     */
    public boolean Logic;
    protected HashMap HashedResources;
    /**
     * Running counter for the IDs assigned in pre-order by assignOutline; reset to 1 at each
     * top-level call.
     */
    private int nextId;
    /**
     * Cleared by BeginChang and set again by EndChang; while cleared, OrderProjectByStart still
     * reindexes but skips scheduling and the critical path.
     */
    private Boolean orderingEnabled;
    {
    	// The instance initializer runs before the constructor body, so these defaults are in
    	// place when reload reads nodesField and RootUID.
    	showSummary=true;
    	nodesField = "children";
    	taskList= new ArrayList();
    	taskMapByUID = new HashMap();
    	taskMapByID= new HashMap();
    	RootUID = "-1";
    	Logic = false;
    	rootParentUID = "";
    	nextId=1;
    			orderingEnabled = true;

    }
    /**
     * 获取摘要任务是否在视图中显示
     * @return 摘要任务是否在视图中显示
     */
    public Boolean getShowSummary() {
		return showSummary;
	}
    /**
     * 设置摘要任务是否在视图中显示
     * @param showSummary 
     */
	public void setShowSummary(Boolean showSummary) {
		this.showSummary = showSummary;
	}
	public Project() {
    	// view and validator are created before reload because indexTasks ends by calling
    	// validator.ValidProject.
    	view = new ProjectView(this);
    	validator=new ProjectValidator(this);

        Date date=new Date();
        Date date2=new Date();
        Map map = new HashMap();
        // Default project: empty name, start now, finish from DateUtil.addDate(now, 30), one
        // default calendar selected by CalendarUID "1", and empty task, department and principal
        // lists.
        map.put("UID", UUID.randomUUID().toString());
        map.put("Name", "");
        map.put("StartDate", date);
        map.put("FinishDate",DateUtil.addDate(date2, 30));
        map.put("CalendarUID", "1");
        map.put("Calendars", this.GetDefaultCalendars());
        map.put("Tasks", new ArrayList());
        map.put("Departments", new ArrayList());
        map.put("Principals", new ArrayList());
        data = map;
    	this.reload();
    }
    /**
     * 通过UID获取到项目日历对象
     * 
     * @return 日历对象
     */
    public HashMap GetCalendarByUID(String UID){	
        // Returns the first calendar whose UID, compared as text, equals the argument, so a
        // numeric UID 1 decoded from JSON matches "1"; returns null when data is absent or nothing
        // matches.
        if (data == null) {
			return null;
		}
    	ArrayList calendars=(ArrayList)data.get("Calendars");
    	int c=calendars.size();
    	HashMap calendar=null;
    	for (int i = 0; i < c; i++) {
    		calendar=(HashMap)calendars.get(i);
			if(calendar.get("UID").toString().equals(UID)){
				return calendar;
			}
		}	
    	return null;
    }
    /**
     * 获取默认日历
     * @return 默认日历
     */
    protected ArrayList GetDefaultCalendars() {
        // Decoded afresh on each call, so every caller gets its own list: one base calendar with
        // UID 1, seven WeekDays entries of which DayType 1 and 7 have DayWorking 0, and no
        // exceptions.
        return (ArrayList)JSON.Decode("[{UID: 1,IsBaseCalendar: 1,BaseCalendarUID:-1,Name: '',WeekDays: [{DayType: 1,DayWorking: 0},{DayType: 2,DayWorking: 1},{DayType: 3,DayWorking: 1},{DayType: 4,DayWorking: 1},{DayType: 5,DayWorking: 1},{DayType: 6,DayWorking: 1},{DayType: 7,DayWorking: 0}],Exceptions:[]}]");
    }
    /**
     * 从集中读入数据
     * 
     * @param data
     *            包含项目和任务的Json对象
     */
    public void Load(Map data){	
        // A null map is raised as a checked Exception, rethrown unchecked through sneakyThrow. A
        // map without UID gets a random one, and the caller's map itself becomes the project data
        // that reload then mutates.
        try {
        if (data == null) {
			throw new Exception("没有找到项目");
		}

        if (data.get("UID")==null) {
        	data.put("UID", UUID.randomUUID().toString());
		}
        this.data = data;
    	reload();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    private void reload(){
    	// The root's child list set here is provisional; indexTasks replaces it with a fresh copy
    	// of Tasks.
    	rootTask = new HashMap();
        rootTask.put("UID", RootUID);
        rootTask.put("ParentTaskUID", rootParentUID);
        rootTask.put("OutlineLevel", 0);
        rootTask.put(nodesField, GetTaskTree());
    	ArrayList calendars;
        // A missing Calendars list is replaced together with CalendarUID "1" so the lookup below
        // finds the default calendar; an existing list keeps whatever CalendarUID the data has.
        if((calendars=(ArrayList)data.get("Calendars"))==null){
        	calendars=this.GetDefaultCalendars();
            data.put("Calendars", calendars);
            data.put("CalendarUID", "1");
        }
        this.Calendar = new ProjectCalendar(GetCalendarByUID(data.get("CalendarUID").toString()));
        
    	// The ordering and critical-path helpers are rebuilt on every reload so they work on the
    	// current data map.
    	order = new ProjectOrder(this,this.data);
    	critical = new ProjectCritical(this,this.data);

    	
    	// Resources must exist before indexTasks, which iterates it to build HashedResources.
    	if (data.get("Resources")==null) {
    		data.put("Resources", new ArrayList());
		}
    	indexTasks();
    }
    /**
     * 获取项目集合
     * 
     * @return 当前项目所有数据
     */
    public Map GetData() {
        return data;
    }
    /**
     * 获取视图
     * 
     * @return 视图数据
     * @throws Exception 
     */
    public Map GetDataView(){
        return GetDataView(GetTaskList());
    }
    /**
     * 获取特定任务集合视图
     * 
     * @param tasks
     *            需要显示的任务
     * @return 特定任务集合视图
     * @throws Exception 
     */
    public Map GetDataView(ArrayList tasks){
        if(tasks==null){
        	tasks=GetTaskList();
        }
        // Tasks is detached while the project map is round-tripped through JSON, so the copy holds
        // only project-level fields; it is then put back so data is left as it was.
        ArrayList liveTasks = (ArrayList)data.get("Tasks");
        data.remove("Tasks");
        Map obj = (Map)JSON.Decode(JSON.Encode(this.data));
        this.data.put("Tasks", liveTasks);
        // Duplicates by UID are dropped, keeping the first occurrence; the kept entries are the
        // live task maps, not copies.
        HashMap seen = new HashMap();
        ArrayList newTasks = new ArrayList();
        int _l= tasks.size();
        for (int i = 0; i < _l; i++) {
        	Map task=(Map)tasks.get(i);
            String uid=task.get("UID").toString();
            if (seen.get(uid)==null) {
				seen.put(uid, task);
				newTasks.add(task);
			}
        }
        tasks = newTasks;
        tasks = filterTasks(tasks);
        tasks = toTableView(tasks);
        obj.put("Tasks", tasks );
        return obj;
    }

    private ArrayList filterTasks(ArrayList tasks){
        try {
        //过滤摘要任务
        if (!this.showSummary) {

            ArrayList newtasks = new ArrayList();
            int _l= tasks.size();
            for (int i = 0; i < _l; i++) {
            	Map task=(Map)tasks.get(i);
                String summary=task.get("Summary").toString();
                if(summary.equals("0") || summary.equals("false")) newtasks.add(task);
            }
            tasks = newtasks;
            return tasks;
        	
        } else {
        	//获取摘要任务
            Map task_map=new HashMap();
            int _l= tasks.size();
            for (int i = 0; i < _l; i++) {
            	Map task=(Map)tasks.get(i);      
            	task_map.put(task.get("UID"), task);
            }
             ArrayList result=new ArrayList();
            _l= tasks.size();
            for (int i = 0; i < _l; i++) {
            	Map task=(Map)tasks.get(i);
            	ArrayList ancestors= this.GetAncestors(task.get("UID").toString());
            	// After reversing, the nearest parent comes first, so child climbs one level
            	// per step and each new ancestor is tied to the row directly below it.
            	ArrayUtil.Reverse(ancestors);
            	Map child=task;
            	int _c= ancestors.size();
            	for (int j = 0; j < _c; j++) {
            		Map ancestor=(Map)ancestors.get(j);
                	// task_map doubles as a seen set, so an ancestor shared by several listed
                	// tasks is added once, tied to the first row that reached it.
                	if(task_map.get(ancestor.get("UID"))==null){
                		task_map.put(ancestor.get("UID"), ancestor);
                		result.add(ancestor);
                		ancestor.put("___after", child);
                	}
                	child=ancestor;
				}
            }
            // Each added ancestor is inserted before the row it was tied to. Example: with only C
            // listed under A > B, result is [B, A] with B tied to C and A tied to B; B goes in
            // before C, then A before B, giving A, B, C. A tie to a row not in tasks raises an
            // exception.
            _l= result.size();
            for (int i = 0; i < _l; i++) {
            	Map ancestor=(Map)result.get(i);
            	int ti=tasks.indexOf(ancestor.get("___after"));
            	if(ti==-1) throw new Exception();
        		tasks.add(ti, ancestor);
        		ancestor.remove("___after");
            }
            return tasks;
        }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private ArrayList toTableView(ArrayList tasks){
    	// Scratch "__children" and "__parent" keys build the tree so the real nodesField lists and
    	// ParentTaskUID values stay untouched. They are stripped after flattening in tree order
    	// below RootUID.
    	ArrayList tree=Tree.ToTree(tasks, "__children", "UID", "ParentTaskUID");
    	tasks = Tree.ToTable(tree, this.RootUID, "__children", "UID", "__parent");
    	int _l= tasks.size();
        for (int i = 0; i < _l; i++) {
        	Map task=(Map)tasks.get(i);
        	task.remove("__children");
        	task.remove("__parent");
        }
        return tasks;
    }

    public String GetCollapsedView(Map opt){
    	// Sets showSummary from the options as a lasting side effect, then asks the view for the
    	// collapsed layout and attaches the selected task.
    	this.showSummary = Convert.toBoolean(opt.get("ShowSummary"));
        Map opt_view= (Map)opt.get("CollapsedView");
        Map obj= view.GetView( opt_view);
        obj.put("SelectedTask", this.GetTaskByUID(Convert.toString(opt.get("SelectedTaskUID"))));
        ArrayList tasks = (ArrayList)obj.get("Tasks");
        ArrayList links = (ArrayList)obj.get("LinkTasks");
        ArrayList list = new ArrayList();
        list.addAll(tasks);
        list.addAll(links);
        // Child lists of tasks and link tasks are detached by UID before encoding so the JSON does
        // not nest subtrees, then reattached; a task that had none gets its nodesField entry set
        // to null.
        Map _nodeMap= new HashMap();
        int _l= list.size();
        for (int i = 0; i < _l; i++) {
        	Map _task=(Map)list.get(i);
        	_nodeMap.put(_task.get("UID"), _task.get(this.nodesField));
            _task.remove(this.nodesField);
        }
        String json = JSON.Encode(obj);
        _l= list.size();
        for (int i = 0; i < _l; i++) {
        	Map _task=(Map)list.get(i);
        	_task.put(this.nodesField, _nodeMap.get(_task.get("UID")));
        }
        return json;
    }

    /**
     * 获取任务
     * 
     * @param UID
     *            任务UID
     * @return 获取任务
     */
    public Map GetTaskByUID(String UID){
        // Null or empty UID returns null without a lookup; the synthetic root is reachable here by
        // RootUID.
        if (StringUtil.isNullOrEmpty(UID)) {
			return null;
			}
        return (Map)(this.taskMapByUID.get(UID));
    }
    /**
     * 获取任务<br>
     * 
     * @param ID 任务ID
     * @return 任务
     */
    public Map GetTaskByID(Integer ID){
    	// IDs are indexed as strings, so the Integer is converted; the index reflects the last
    	// indexTasks run.
    	return (Map)this.taskMapByID.get(ID.toString());
    }
    /**
     * 获取资源
     * 
     * @param UID
     *            资源UID
     * @return 资源
     */
    public Map GetResourceByUID(String UID){
        if (StringUtil.isNullOrEmpty(UID)) 
			return null;
        return (Map)HashedResources.get( UID);
    }

    /**
     * 获取逻辑连接关系
     * 
     * @param UID
     *            任务UID
     * @param Puid
     *            前置任务UID
     * @return task
     */
    public Map GetPredecessorLink(String UID, String Puid) {
        // Returns the first link of the task whose PredecessorUID, as text, equals Puid; null for
        // an unknown task or an empty link list.
        Map task = GetTaskByUID(UID);
        if (task==null) 
            return null;
        ArrayList links = (ArrayList)task.get( "PredecessorLink" );
        Map link;
        if (links==null || links.size()<=0)
        	return null;
        int _l = links.size();
        for (int i = 0; i <_l ; i++) {
        	link=(Map)links.get(i);
            if (link.get("PredecessorUID").toString().equals( Puid)) {
                return link;
            }
		}
        return null;
    }
    /**
     * 获取父任务
     * 
     * @param UID
     *            任务UID
     * @return 父任务
     */
    public Map GetParentTask(String UID){
        Map task = GetTaskByUID(UID);
        if (task==null) {
			return null;
		}
        // For a top-level task ParentTaskUID is RootUID, so the synthetic root is returned.
        return (Map)this.taskMapByUID.get(task.get( "ParentTaskUID"));
    }

    public Map GetParentTask( Map task){
        // A null task becomes the empty UID, which GetTaskByUID treats as absent, giving null.
        return this.GetParentTask(task != null?task.get("UID").toString(): "");
    }
    /**
     * 获取子任务集合
     * 
     * @param UID
     *            任务UID
     * @return 子任务集合
     */
    public ArrayList GetTaskNodes(String UID){
        Map task = GetTaskByUID(UID);
        if (task==null) {
			return null;
		}
        // Returns the task's own child list, not a copy.
        return (ArrayList)task.get(nodesField );
    }

    public  ArrayList GetTaskAllNodes(String UID) {
        ArrayList tasks = new ArrayList();
        Map task = GetTaskByUID(UID);
        if (task==null) {
			return tasks;
		}
        // Descendants are found by outline prefix over the flat list; the trailing dot keeps
        // outline 1 from matching 10 while matching 1.2 and 1.2.1, and excludes the task itself.
        String out = task.get("OutlineNumber").toString() + ".";
        ArrayList _tasks = taskList;
        int _l= _tasks.size();
        for (int i = 0; i < _l; i++) {
        	Map _task=(Map)_tasks.get(i);
            String _out = _task.get("OutlineNumber").toString();
            if (_out.indexOf(out) == 0) {
                tasks.add(_task);
            }
        }
        return tasks;
    }
    /**
     * 获取指定子任务
     * 
     * @param UID
     *            任务UID
     * @param index
     *            子任务序号
     * @return 指定子任务
     */
    public Map GetTaskAt(String UID, int index){
        Map task = GetTaskByUID(UID);
        if (task==null) {
			return null;
		}
        ArrayList nodes=(ArrayList)task.get(nodesField);
        if(nodes==null) return null;
        // index goes straight to ArrayList.get, so an out-of-range value throws
        // IndexOutOfBoundsException.
        return (Map)(nodes.get(index));
    }

    /**
     * 获取子任务在父任务中的位置
     * 
     * @param task
     *            子任务
     * @return 子任务在父任务中的位置
     */
    public int IndexOfTask( Map task){
        return IndexOfTask(task == null?"": task.get("UID").toString());
    }
    /**
     * 获取子任务在父任务中的位置
     * 
     * @param uidStr
     *            子任务UID
     * @return 子任务在父任务中的位置
     */
    public int IndexOfTask(String uidStr){
        // Returns -1 when the task, its parent or the parent's child list is missing; top-level
        // tasks are looked up in the root's child list.
        Map task = GetTaskByUID(uidStr);
        if (task==null) {
			return -1;
			}
        Map parentTask = GetParentTask(uidStr);
        if (parentTask==null) {
			return -1;
		}
        ArrayList nodes = (ArrayList)parentTask.get( nodesField);
        if (nodes==null) {
			return -1;
		}
        return nodes.indexOf( task);
    }


    /**
     * 获取所有的父梯度
     * 
     * @param uid
     *            任务UID
     * @return 所有的父梯度
     */       
    public ArrayList GetAncestors(String uid){       	
        // Climbs ParentTaskUID links nearest parent first, stops at the synthetic root, then
        // reverses so the outermost ancestor comes first. Example: for outline 1.2.3 the result is
        // the tasks numbered 1 and 1.2.
        ArrayList stack=new ArrayList();
        String UID=uid;
        Map task;
        while ((task=GetParentTask(UID))!=null) {
            if(task == rootTask) break;
        	stack.add(task);
            UID=task.get("UID").toString();
		}
        ArrayUtil.Reverse(stack);
    	return stack;
    }

    /**
     * 是否是某个任务的父梯度
     * 
     * @param ancestorUid
     *            父梯度UID
     * @param _uid
     *            任务UID
     * @return 是否是某个任务的父梯度
     */
    public Boolean IsAncestor(String ancestorUid,String _uid){
        // A task counts as its own ancestor; indexTasks relies on this to drop a link from a task
        // to itself.
        if(ancestorUid.equals(_uid)) return true;
    	ArrayList ancestors = GetAncestors(_uid);
    	Map ancestor;
    	int _l = ancestors.size();
    	for (int i = 0; i < _l; i++) {
    		ancestor=(Map)ancestors.get(i);
    		if (ancestor.get("UID").toString().equals(ancestorUid)) {
				return true;
			}
		}
    	return false;
    }
    /**
     * 获取任务列表
     * @return 获取任务列表
     */
    public ArrayList GetTaskList(){
    	// Shallow copy: callers may reorder or trim the list, but the task maps are shared.
    	return (ArrayList)taskList.clone();
    }
    /**
     * 获取所有树节点
     * @return 所有树节点
     */
    public ArrayList GetTaskTree(){
        ArrayList tasks=(ArrayList)data.get("Tasks");
        // Shallow copy of the top-level Tasks list only; nested child lists and task maps are
        // shared.
        return (ArrayList)tasks.clone();
    }

    private void indexTasks(){
        try {
        // Outlines and ParentTaskUID are assigned before flattening, since the flattening is given
        // ParentTaskUID as its parent key and the ancestor checks below read it.
        ArrayList tasks=GetTaskTree();
        rootTask.put(nodesField, tasks);
        assignOutline(tasks, 1, "",this.RootUID);
        taskList=Tree.ToTable(tasks, "-1", nodesField, "UID", "ParentTaskUID");
        ArrayList list=taskList;
        taskMapByUID = new HashMap();
        taskMapByID = new HashMap();

        
        for (int i = 0; i < list.size(); i++) {
			Map task=(Map)list.get(i);
			// A repeated UID anywhere in the tree aborts indexing; IDs are freshly numbered, so
			// they are not checked.
			if (taskMapByUID.get(task.get("UID").toString())!=null) {
				throw new Exception("任务UID必须唯一");
			}
			taskMapByUID.put(task.get("UID").toString(), task);
			taskMapByID.put( task.get("ID").toString(), task);
		}	
        // The root is added last, so its UID must not collide with a real task's UID.
        if (taskMapByUID.get(rootTask.get("UID"))!=null) {
			throw new Exception("根节点UID被使用");
		}
        taskMapByUID.put(rootTask.get("UID"),rootTask);

    	HashedResources=new HashMap();
    	ArrayList resources = (ArrayList)data.get("Resources");
    	for (int i = 0; i < resources.size(); i++) {
    		HashMap resource =(HashMap)resources.get(i);
			if(HashedResources.get(resource.get("UID").toString())!=null){
        		throw new Exception("资源UID必须唯一");
        	}
			HashedResources.put(resource.get("UID").toString(), resource);
		}
    	
        int _L=taskList.size();
        for (int i = 0; i < _L; i++) {
			Map task=(Map)taskList.get(i);
			// Summary tasks lose all predecessor links. For other tasks an empty or string value
			// becomes an empty list, and links are scanned from the end so remove(j) does not
			// shift entries not yet visited.
			if (task.get("Summary").toString().equals("1")) {
				task.put("PredecessorLink", new ArrayList());
			}else {
				if (StringUtil.isNullOrEmpty(task.get("PredecessorLink"))) {
					task.put("PredecessorLink", new ArrayList());
				}
				if (task.get("PredecessorLink").getClass()==String.class) 
					task.put("PredecessorLink", new ArrayList());
		        ArrayList links = (ArrayList)task.get("PredecessorLink");
		        if(links!=null && links.size()>0){
		        	for (int j = links.size()-1; j >=0 ; j--) {
		        		Map link=(Map)links.get(j);
		                // A link is kept only when its predecessor exists, is not a summary, and
		                // is neither the task, an ancestor nor a descendant of it; kept links get
		                // Type converted to an int.
		                Map predecessor = GetTaskByUID(link.get("PredecessorUID").toString());
		                if(predecessor!=null && !predecessor.get("Summary").toString().equals("1")){//排除摘要任务
		                    if(IsAncestor(task.get("UID").toString(), predecessor.get("UID").toString())||
		    						IsAncestor(predecessor.get("UID").toString(),task.get("UID").toString())){
		                        links.remove(j);
		                    }else{
		                        link.put("Type", Convert.toInt(link.get("Type")));
		                    }
		                }else{
		                    links.remove(j);
		                }
		            }
				}
			}
		}
        // Validation runs last, on the cleaned data.
        this.validator.ValidProject( data);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private void assignOutline( ArrayList tasks, int level, String pout,String pUID){
        // nextId restarts only for the top-level call, so IDs run in pre-order across the whole
        // tree. Example: a top-level task with two children gets ID 1 and outline 1, its children
        // IDs 2 and 3 with 1.1 and 1.2, and the next top-level task ID 4 and outline 2.
        if(pUID.equals(RootUID)){
        	nextId=1;
        }
    	Map task;
    	String out;
    	ArrayList nodes;
    	int _l = tasks.size();
        for (int i = 0; i < _l; i++) {
        	task = (Map)tasks.get(i);
        	task.put("ID", (nextId++));
            task.put("OutlineLevel", level);
            out = pout + (i + 1);
            task.put("OutlineNumber", out);
            task.put("ParentTaskUID", pUID);
            // Summary is derived from structure, 1 for a non-empty child list and 0 otherwise,
            // overwriting any value already in the data.
            if ((nodes = (ArrayList)task.get(nodesField))!=null && nodes.size()>0) {
				task.put("Summary", 1);
				assignOutline(nodes, level + 1, task.get("OutlineNumber").toString() + ".",task.get("UID").toString());
			}else {
				task.put("Summary", 0);
			}
		}
    }
    /**
     * 项目排序
     * @param date 开始时间
     * @param resort 是否重新排序
     * @throws Exception 
     */
    public void OrderProjectByStart( Date date, Boolean resort){
    	if(!this.Logic) return;
    	// Reindexes whenever Logic is on, so tree edits are picked up even while ordering is
    	// suspended; scheduling and critical-path marking follow only when enabled.
    	this.indexTasks();
            if (orderingEnabled) {
				order.OrderProjectByStart(date, resort);
				critical.CreateCritical();
			}
    }
    /**
     * 项目排序
     * @throws Exception 
     */
    public void OrderProjectByStart(){
    	if(!this.Logic) return;
        // Uses the project StartDate with resort false.
        this.OrderProjectByStart((Date)data.get("StartDate"), false);
    }
    /**
     * 开始变动
     */
    public void BeginChang() {
        // Between BeginChang and EndChang, OrderProjectByStart skips scheduling, so a batch of
        // edits is not rescheduled one by one.
        orderingEnabled = false;
    }
    /**
     * 结束变动
     * @throws Exception 
     */
    public void EndChang() {
        orderingEnabled = true;
        // One ordering pass with the project start date covers all edits made while suspended.
        this.OrderProjectByStart();
    }

    
    public static String Encode(Map data){
    	Map TASKMAP=new HashMap();
    	Map template = null;

		// The column template is the row with the most keys; on a tie the earlier row is kept.
		ArrayList rows=Tree.ToTable((ArrayList)data.get("Tasks"), "-1","children", "UID", "ParentTaskUID");
    	for (int i = 0; i < rows.size(); i++) {
			Map row =(Map)rows.get(i);
			if (template==null || row.size()>template.size()) {
				template=row;
			}
		}
    	if (template!=null) {
    		int column=0;
    		// Column numbers follow the template's key iteration order. Example: keys UID, Name,
    		// children give columns 0, 1 and 2.
    		for (Object key : template.keySet()) {
    			TASKMAP.put(key.toString(), column);
    			column++;
			}
			// Any earlier TASKMAP is removed first, and tasks are rewritten only when TaskCount
			// exceeds 1000, so smaller projects are encoded without one.
			int TaskCount=data.get("TaskCount")!=null?(int)data.get("TaskCount"):0;
			data.remove("TASKMAP");
        	
			if (TaskCount>1000) {
    			// Rewrites the task tree of the passed map in place; afterwards it holds row lists
    			// instead of task maps.
    			toTaskRows((ArrayList)data.get("Tasks"), TASKMAP);
        		data.put("TASKMAP", TASKMAP);
			}
    	}
        return JSON.Encode(data);
    
    }
    
    private static void toTaskRows(ArrayList tasks,Map TASKMAP){
    	Map task;
    	for (int _i = 0; _i < tasks.size(); _i++) {
    		task =(Map) tasks.get(_i);
    		// Each row is sized to TASKMAP, keys the task lacks stay null, and the row replaces
    		// the task in its parent list.
    		ArrayList row = new ArrayList();
    		int l = TASKMAP.size();
    		for (int i=0;i<l;i++) {
    			row.add(null);
			}
    		for (Object column : TASKMAP.keySet()) {
    			String key = column.toString();
    			row.set((int)TASKMAP.get(key), task.get(key));
    			if (key.equals("children")) {
    				ArrayList children = (ArrayList)task.get(key);
    				if (children != null) {
        				// Converts the same child list in place, so the reference already stored
        				// in row ends up holding arrays too. Only the literal "children" key is
        				// followed.
        				toTaskRows(children,TASKMAP);
					}
    			}
    			
			}
			tasks.set(_i, row);
    		
		}

    	
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the return type only lets callers write throw sneakyThrow(e) so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
