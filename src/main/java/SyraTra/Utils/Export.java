/*
 * Builds a project-schema XML document as one string from a nested map of project data, and can
 * also write that document to a file. ToXML first fills default header values into the map. It
 * then writes the header, calendars, tasks, resources and assignments in that order, with
 * formatDate and wrapCData formatting values along the way. Task UIDs are renumbered 1, 2, 3
 * before any task is written, and two lookup maps keyed by old and new UIDs let predecessor links
 * and assignments be rewritten to the new numbers. The caller's map and its nested maps are
 * changed in place.
 */
package SyraTra.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Export
{
    /**
     * Returns one base calendar with UID 1 and BaseCalendarUID -1, in which day types 1 and 7 are
     * non-working and 2 to 6 are working, with an empty exception list; ToXML falls back to it
     * when the input has no calendars.
     */
    protected static ArrayList GetDefaultCalendars()
    {
        String jsonString = "[{UID: 1,IsBaseCalendar: 1,BaseCalendarUID:-1,Name: '',WeekDays: [{DayType: 1,DayWorking: 0},{DayType: 2,DayWorking: 1},{DayType: 3,DayWorking: 1},{DayType: 4,DayWorking: 1},{DayType: 5,DayWorking: 1},{DayType: 6,DayWorking: 1},{DayType: 7,DayWorking: 0}],Exceptions:[]}]";
        return (ArrayList)JSON.Decode(jsonString);

    }

    /**
     * A null value becomes an empty element body, and a String passes through unchanged, so dates
     * the caller already formatted are kept exactly as given; any other value is cast to Date.
     */
    private static String formatDate(Object d)
    {
        if(d==null)
            return "";
        if(d instanceof String)
            return d.toString();

        // The result has the form yyyy-MM-ddTHH:mm:ss in the default time zone.
        return new SimpleDateFormat(JSON.DateFormat).format((Date)d);
    }
    //检查字符串是否可作为节点内容，如果有特殊符号，则处理称CData模式
    private static String wrapCData(Object value)
    {
        String str = Convert.toString(value);
        // Values holding <, > or & are wrapped in CDATA so the element stays well-formed; other
        // values are written as plain text. A ]]> inside is split across two sections.
        if(str.indexOf("<")!=-1||str.indexOf(">")!=-1||str.indexOf("&")!=-1)
            str = "<![CDATA["+str.replace("]]>", "]]]]><![CDATA[>")+"]]>";
        return str;
    }

    public static String ToXML(Map map)
    {
        // Missing header values are written back into the caller's map, so after the call the map
        // holds the defaults that were exported; CreationDate defaults to the moment of the call.
        if(map.get("CreationDate")==null) map.put("CreationDate", new Date());

        if(map.get("WeekStartDay")==null) map.put("WeekStartDay", 0);
        if(map.get("DefaultStartTime")==null) map.put("DefaultStartTime", "08:00:00");
        if(map.get("DefaultFinishTime")==null) map.put("DefaultFinishTime", "17:00:00");
        // 480 minutes is 8 hours per day, and 2400 is five such days per week.
        if(map.get("MinutesPerDay")==null) map.put("MinutesPerDay", 480);
        if(map.get("MinutesPerWeek")==null) map.put("MinutesPerWeek", 2400);
        if(map.get("DaysPerMonth")==null) map.put("DaysPerMonth", 20);

        StringBuilder sb = new StringBuilder();
        // Values are concatenated straight into the markup; only free-text fields such as names,
        // links and notes go through wrapCData, while numbers and dates are written as they are.
        sb.append("<?xml version=\"1.0\" standalone=\"yes\"?><Project xmlns=\"http://schemas.microsoft.com/project\">");
        sb.append("<UID>" + map.get("UID") + "</UID>");
        sb.append("<Name>" +  wrapCData (map.get("Name")) + "</Name>");
        sb.append("<StartDate>" + formatDate(map.get("StartDate")) + "</StartDate>");
        sb.append("<FinishDate>" + formatDate(map.get("FinishDate")) + "</FinishDate>");
        sb.append("<CreationDate>" + formatDate(map.get("CreationDate")) + "</CreationDate>");
        sb.append("<CalendarUID>" + map.get("CalendarUID") + "</CalendarUID>");
        sb.append("<WeekStartDay>" + map.get("WeekStartDay") + "</WeekStartDay>");
        sb.append("<DefaultStartTime>" + map.get("DefaultStartTime") + "</DefaultStartTime>");
        sb.append("<DefaultFinishTime>" + map.get("DefaultFinishTime") + "</DefaultFinishTime>");
        sb.append("<MinutesPerDay>" + map.get("MinutesPerDay") + "</MinutesPerDay>");
        sb.append("<MinutesPerWeek>" + map.get("MinutesPerWeek") + "</MinutesPerWeek>");
        sb.append("<DaysPerMonth>" + map.get("DaysPerMonth") + "</DaysPerMonth>");
        sb.append("<ProjectExternallyEdited>0</ProjectExternallyEdited>");

        sb.append("<Calendars>");

        ArrayList calendars = (ArrayList)map.get("Calendars");
        // With no calendars, the default one is stored back into the map and CalendarUID is set to
        // "1" so the project refers to that calendar's UID.
        if(calendars==null || calendars.size()==0)
        {
            calendars = GetDefaultCalendars();
            map.put("Calendars", calendars);
            map.put("CalendarUID","1");
        }

        for (Object calobj : calendars)
        {
            HashMap cal = (HashMap)calobj;
            sb.append("<Calendar>");
            sb.append("<UID>" + cal.get("UID") + "</UID>");
            sb.append("<Name>" +  wrapCData( cal.get("Name")) + "</Name>");
            sb.append("<IsBaseCalendar>" + cal.get("IsBaseCalendar") + "</IsBaseCalendar>");
            sb.append("<BaseCalendarUID>" + cal.get("BaseCalendarUID") + "</BaseCalendarUID>");

            //结构一样，先处理星期，发现处理例外时移交到例外队列中

            ArrayList weeks = (ArrayList)cal.get("WeekDays");//星期列表
            // When the calendar has its own exception list, week-day entries moved below are
            // appended to that same list, so they also end up in the input map.
            ArrayList exceptions = (ArrayList)cal.get("Exceptions");//例外列表
            if(exceptions==null) exceptions = new ArrayList(); //例外列表
            //星期项
            if(weeks!=null)
            {
                sb.append("<WeekDays>");

                for (Object weekobj : weeks)
                {
                    HashMap dateItem = (HashMap)weekobj;
                    //对于为0的特殊项目，移动到例外中来
                    if(dateItem.get("DayType").toString().equals("0"))
                    {
                        exceptions.add(dateItem);
                    }else//常规项
                    {
                        sb.append("<WeekDay>");
                        sb.append("<DayType>" + dateItem.get("DayType") + "</DayType>");
                        sb.append("<DayWorking>" + dateItem.get("DayWorking") + "</DayWorking>");

                        //工时部分
                        ArrayList wtimes = (ArrayList)dateItem.get("WorkingTimes");//工作时间
                        if(wtimes!=null)
                        {
                            sb.append("<WorkingTimes>");
                            for (Object wtobj : wtimes)
                            {
                                HashMap time = (HashMap)wtobj;
                                sb.append("<WorkingTime>");
                                sb.append("<FromTime>" + time.get("FromTime") + "</FromTime>");
                                sb.append("<ToTime>" + time.get("ToTime") + "</ToTime>");
                                sb.append("</WorkingTime>");
                            }
                            sb.append("</WorkingTimes>");
                        }


                        sb.append("</WeekDay>");
                    }

                }//for
                sb.append("</WeekDays>");
            }

            //例外部分
            if(exceptions!=null)
            {
                sb.append("<Exceptions>");

                for (Object eobj : exceptions)
                {
                    HashMap dateItem = (HashMap)eobj;

                    sb.append("<Exception>");
                    // Every exception is written as a single occurrence covering its TimePeriod
                    // dates, whatever DayType it came with.
                    sb.append("<EnteredByOccurrences>0</EnteredByOccurrences>");
                    sb.append("<Occurrences>1</Occurrences>");
                    sb.append("<Type>1</Type>");
                    sb.append("<DayWorking>" + dateItem.get("DayWorking") + "</DayWorking>");
                    //例外的独有时间段
                    sb.append("<TimePeriod>");
                    HashMap timePeriod = (HashMap)dateItem.get("TimePeriod");
                    sb.append("<FromDate>" + formatDate(timePeriod.get("FromDate")) + "</FromDate>");
                    sb.append("<ToDate>" + formatDate(timePeriod.get("ToDate")) + "</ToDate>");
                    sb.append("</TimePeriod>");
                    //工时部分
                    ArrayList wtimes = (ArrayList)dateItem.get("WorkingTimes");//工作时间
                    if(wtimes!=null)
                    {
                        sb.append("<WorkingTimes>");
                        for (Object wtobj : wtimes)
                        {
                            HashMap time = (HashMap)wtobj;
                            sb.append("<WorkingTime>");
                            sb.append("<FromTime>" + time.get("FromTime") + "</FromTime>");
                            sb.append("<ToTime>" + time.get("ToTime") + "</ToTime>");
                            sb.append("</WorkingTime>");
                        }
                        sb.append("</WorkingTimes>");
                    }

                    sb.append("</Exception>");
                }//for
                sb.append("</Exceptions>");
            }

            sb.append("</Calendar>");
        }//for calendar


        sb.append("</Calendars>");

        //任务,依赖于日历
        ArrayList assList = new ArrayList();//单独存储，任务入库完成后更新前处理后使用

        //处理任务及资源分配
        ArrayList alTasks = (ArrayList)map.get("Tasks");


        //重新整理ID，并建立前度引用索引
        Map preTaskMap = new HashMap();
        Map newTaskMap = new HashMap();
        // This pass must finish before any task is written, because a predecessor link may name a
        // task that appears later in the list. preTaskMap maps each old UID to its task and
        // newTaskMap maps each new UID to the same object; for example, tasks with old UIDs 10 and
        // 20 become 1 and 2, and a link naming 20 is later written as 2. If two tasks share an old
        // UID, the later one wins in preTaskMap.
        int uid = 1;
        for (Object taskObj : alTasks)
        {
            HashMap task = (HashMap)taskObj;
            preTaskMap.put(task.get("UID"), task);
            task.put("UID", uid++);
            newTaskMap.put(task.get("UID"), task);
        }
        //任务
        {
            sb.append("<Tasks>");
            for (Object taskobj : alTasks)
            {
                HashMap task = (HashMap)taskobj;

                sb.append("<Task>");
                sb.append("<IsNull>0</IsNull>");

                //UID
                sb.append("<UID>" + task.get("UID") + "</UID>");
                //ID
                sb.append("<ID>" + task.get("ID") + "</ID>");
                //Name
                sb.append("<Name>" +  wrapCData(task.get("Name")) + "</Name>");

                //Type
                sb.append("<Type>" + (task.get("Type") == null ? 1 : task.get("Type")) + "</Type>");

                sb.append("<OutlineNumber>" + task.get("OutlineNumber") + "</OutlineNumber>");
                sb.append("<OutlineLevel>" + task.get("OutlineLevel") + "</OutlineLevel>");


                sb.append("<Priority>" + task.get("Priority") + "</Priority>");

                sb.append("<Start>" + formatDate(task.get("Start")) + "</Start>");
                sb.append("<Finish>" + formatDate(task.get("Finish")) + "</Finish>");
                // Duration and Work are taken as whole hours inside an ISO 8601 duration, so a
                // Duration of 16 becomes PT16H0M0S.
                sb.append("<Duration>PT" + task.get("Duration") + "H0M0S</Duration>");

                sb.append("<Work>PT" + task.get("Work") + "H0M0S</Work>");

                //DurationFormat:Duration?Units:Duration模式；3：工作日；7=小时; 
                sb.append("<DurationFormat>" + (task.get("DurationFormat") == null ? 7 : task.get("DurationFormat")) + "</DurationFormat>");
                //0标记手工任务，空白为自动任务
                sb.append("<Estimated>" + (task.get("Estimated") == null ? 0 : task.get("Estimated")) + "</Estimated>");
                
                //PercentComplete
                sb.append("<PercentComplete>" + task.get("PercentComplete") + "</PercentComplete>");
                //Milestone   0不是里程碑（白色长框）； 1里程碑（黑色双菱菱形）
                sb.append("<Milestone>" + (task.get("Milestone") == null ? 0 : task.get("Milestone")) + "</Milestone>");

                //汇总任务
                sb.append("<Summary>" + task.get("Summary") + "</Summary>");

                //关键   0：不是关键任务； 1：关键任务
                sb.append("<Critical>" + task.get("Critical") + "</Critical>");
                
                //超链接
                if(task.get("HyperLink")!=null)
                    sb.append("<HyperLink>" + wrapCData(task.get("HyperLink")) + "</HyperLink>");
                if(task.get("HyperLinkAddress")!=null)
                    sb.append("<HyperLinkAddress>" + wrapCData(task.get("HyperLinkAddress")) + "</HyperLinkAddress>");
                
               //备注
                if(task.get("Notes")!=null)
                    sb.append("<Notes>" + wrapCData(task.get("Notes")) + "</Notes>");

                //ConstraintType  约束  4=ASAP，0=尽可能早
                sb.append("<ConstraintType>" + task.get("ConstraintType") + "</ConstraintType>");

                if(task.get("ConstraintDate")!=null)
                    sb.append("<ConstraintDate>" + formatDate(task.get("ConstraintDate")) + "</ConstraintDate>");

               //FixedCostAccrual  fixed固定的，资源的工时和时间不会影响到成本  3：按比例
                sb.append("<FixedCostAccrual>3</FixedCostAccrual>");


                //PredecessorLink在设置入库前要先处理ID映射
                if(task.get("PredecessorLink")!=null)
                {
                    ArrayList links = new ArrayList();
                    // Anything that is not exactly an ArrayList, such as a single link map, is
                    // wrapped in a one-item list so the loop below handles both shapes.
                    if(task.get("PredecessorLink").getClass()!=ArrayList.class)//java中单个数据集合是一个map传过来的
                        links.add(task.get("PredecessorLink"));
                    else
                        links = (ArrayList)task.get("PredecessorLink");

                    for (Object linkObj : links)
                    {
                        HashMap link = (HashMap)linkObj;
                        
                        Map predecessor = (Map)preTaskMap.get(link.get("PredecessorUID"));
                        // A link whose PredecessorUID matches no task's old UID is dropped without
                        // any output.
                        if(predecessor==null) continue;
                        
                        // The link map is rewritten in place, so the caller's data now carries the
                        // new UID as well.
                        link.put("PredecessorUID", predecessor.get("UID") );
                        
                        
                        sb.append("<PredecessorLink>");
                        sb.append("<CrossProject>0</CrossProject>");
                        sb.append("<PredecessorUID>" + link.get("PredecessorUID") + "</PredecessorUID>");
                        sb.append("<Type>" + link.get("Type") + "</Type>");
                        sb.append("<LinkLag>" + link.get("LinkLag") + "</LinkLag>");
                        sb.append("<LagFormat>" + link.get("LagFormat") + "</LagFormat>");
                        sb.append("</PredecessorLink>");
                    }
                }
                
                sb.append("</Task>");


                //记录本次的asslist
                ArrayList taskAss = (ArrayList)task.get("Assignments");
                // Task-level assignments are stamped with the task's new UID and collected in
                // assList, because the Assignments element is written only after Resources.
                if(taskAss!=null)
                {
                    //建立映射关系
                    for (Object assobj : taskAss)
                    {
                        HashMap assignment = (HashMap)assobj;
                        assignment.put("TaskUID", task.get("UID"));
                    }
                    assList.addAll(taskAss);
                }
            }//for
            sb.append("</Tasks>");
        }


        //资源
        {
              ArrayList resList = (ArrayList)map.get("Resources");
              // A missing resource list still produces an empty Resources element.
              if(resList==null) resList = new ArrayList();
              sb.append("<Resources>");
              for (Object resobj : resList)
              {
                  HashMap res = (HashMap)resobj;
                  sb.append("<Resource>");
                  sb.append("<UID>" + res.get("UID") + "</UID>");

                  sb.append("<Type>" + res.get("Type") + "</Type>");

                  sb.append("<Name>" + wrapCData(res.get("Name")) + "</Name>");
                  sb.append("</Resource>");
              }

            
              sb.append("</Resources>");
        }


        //资源分配
        {
                //处理下entry中的assignment的子项
                {
                    
                    // Top-level assignments still carry old task UIDs and are translated through
                    // preTaskMap; one naming an unknown task gets a null TaskUID and is skipped in
                    // the loop below.
                    ArrayList ass = (ArrayList)map.get("Assignments");
                    if(ass!=null)
                    {
                        for (Object assobj : ass)
                        {
                            HashMap entry = (HashMap)assobj;
                            Map assTask = (Map)preTaskMap.get(entry.get("TaskUID"));
                            entry.put("TaskUID", assTask == null ? null : assTask.get("UID") );
                        }
                        assList.addAll(ass);
                    }
                }

                sb.append("<Assignments>");
                // Assignment UIDs are renumbered from 1 in output order and count only the
                // assignments actually written, so a skipped entry leaves no gap.
                int assUid = 0;
                for (Object assobj : assList)
                {
                    HashMap ass=(HashMap)assobj;
                    
                    // Lookup is by new UID, which both sources of assignments now carry;
                    // ResourceUID is written without checking it against the Resources list.
                    Map task = (Map)newTaskMap.get(ass.get("TaskUID"));
                    if(task==null) continue;
                    
                    sb.append("<Assignment>");
                    sb.append("<UID>" + (++assUid) + "</UID>");

                    //任务和资源
                    sb.append("<TaskUID>" + ass.get("TaskUID") + "</TaskUID>");
                    sb.append("<ResourceUID>" + ass.get("ResourceUID") + "</ResourceUID>");
                    
                    //分配的时间就从任务里拿
                    sb.append("<Start>" + formatDate(task.get("Start")) + "</Start>");
                    sb.append("<Finish>" + formatDate(task.get("Finish")) + "</Finish>");
                    //剩余作业时间,默认等同于任务的时间
                    sb.append("<RemainingWork>PT" + task.get("Duration") + "H0M0S</RemainingWork>");

                    //持续时间分布
                    //timephasedata,Start,Finish,Unit(任务持续时间单位),Value对应Unit定义的值，
                    //这里就只弄一个
                    sb.append("<TimephasedData>");
                    // The single timephased block spans the whole task and reuses its Duration in
                    // hours, as RemainingWork does. Its UID is the assignment's.
                    sb.append("<Type>1</Type>");
                    sb.append("<UID>" + assUid + "</UID>");

                    sb.append("<Start>" + formatDate(task.get("Start")) + "</Start>");
                    sb.append("<Finish>" + formatDate(task.get("Finish")) + "</Finish>");
                    sb.append("<Unit>1</Unit>");
                    sb.append( "<Value>PT"+task.get("Duration") +"H0M0S</Value>");
                    sb.append("</TimephasedData>");

                    sb.append("</Assignment>");
                }
                sb.append("</Assignments>");
        }


        sb.append( "</Project>");
  

        return sb.toString();
    }
    /**
     * Has the same in-place effects on the map as ToXML; File.write overwrites the target file and
     * prints I/O errors instead of throwing, so the caller gets no failure signal.
     */
    public static void ToXMLFile(String path,  Map map)
    {
        String strXml = ToXML(map);
        File.write(path, strXml);

    }


}
