/*
 * Read parses the file through XML.decode, then runs convert over the whole Project map to turn
 * date and duration strings into values. items then makes each repeated element an ArrayList, so
 * later code never has to tell a single map from a list or null. Tasks, calendars, resources and
 * assignments are lifted out of their wrapper elements and put back under the plural key. Write
 * hands the map straight to Export.
 */
package SyraTra.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads an MS Project XML file into the map of its Project element, and writes one through
 * Export. Dates become Date and durations (PT8H0M0S) whole hours.
 */
public class MSProject
{
	private static final Pattern DatePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}");
	/**
	 * Captures the hours, minutes and seconds of a duration such as PT8H30M0S.
	 */
	private static final Pattern DurationPattern = Pattern.compile("PT(\\d+)H(\\d+)M(\\d+)S");

	public static HashMap Read(String FileName) throws IOException,ParseException,ParserConfigurationException,SAXException
	{
		// The file needs a Project root element. convert runs before any list is read, so every
		// task and calendar field below already holds Dates and hour counts.
		HashMap project = (HashMap)((Map)XML.decode(File.read(FileName))).get("Project");
		convert(project);
		//任务：去掉项目摘要任务(OutlineLevel 0)
		ArrayList tasks = items(project.get("Tasks"), "Task");
		for (Iterator it = tasks.iterator(); it.hasNext(); )
		{
			Map task = (Map)it.next();
			if (Convert.toString(task.get("OutlineLevel")).equals("0"))
				it.remove();
			else
				task.put("PredecessorLink", items(task, "PredecessorLink"));
		}
		project.put("Tasks", tasks);
		//日历：DayType 0 的星期项是例外
		ArrayList calendars = items(project.get("Calendars"), "Calendar");
		for (Object calobj : calendars)
		{
			Map cal = (Map)calobj;
			ArrayList weeks = items(cal.get("WeekDays"), "WeekDay");
			ArrayList exceptions = items(cal.get("Exceptions"), "Exception");
			for (Iterator it = weeks.iterator(); it.hasNext(); )
			{
				Map day = (Map)it.next();
				if (Convert.toString(day.get("DayType")).equals("0"))
				{
					exceptions.add(day);
					// Removal goes through the iterator, not the list, so the loop over weeks
					// keeps its place. Afterwards WeekDays holds only days with a type other than
					// 0.
					it.remove();
				}
			}
			// Both lists are joined so that WorkingTimes is made a list the same way for ordinary
			// days and for exceptions, including the days just moved.
			ArrayList days = new ArrayList(weeks);
			days.addAll(exceptions);
			for (Object day : days)
				((Map)day).put("WorkingTimes", items(((Map)day).get("WorkingTimes"), "WorkingTime"));
			cal.put("WeekDays", weeks);
			cal.put("Exceptions", exceptions);
		}
		project.put("Calendars", calendars);
		project.put("Resources", items(project.get("Resources"), "Resource"));
		project.put("Assignments", items(project.get("Assignments"), "Assignment"));
		return project;
	}

	public static void Write(String FileName, Map project)
	{
		Export.ToXMLFile(FileName, project);
	}

	/**
	 * XML.decode gives a map for one child, a list for several and null or text for none.
	 */
	private static ArrayList items(Object parent, String name)
	{
		// Any parent that is not a map, such as null or the text of an empty wrapper, gives an
		// empty list. One child map becomes a one-element list, and a decoded list is returned as
		// that same object.
		Object value = parent instanceof Map ? ((Map)parent).get(name) : null;
		if (value instanceof ArrayList)
			return (ArrayList)value;
		ArrayList list = new ArrayList();
		if (value instanceof Map)
			list.add(value);
		return list;
	}

	private static Object convert(Object value) throws ParseException
	{
		// Maps and lists are rewritten in place and returned as the same object; only strings are
		// replaced.
		if (value instanceof Map)
		{
			for (Object entry : ((Map)value).entrySet())
				((Map.Entry)entry).setValue(convert(((Map.Entry)entry).getValue()));
		}
		else if (value instanceof List)
		{
			List list = (List)value;
			for (int i = 0; i < list.size(); i++)
				list.set(i, convert(list.get(i)));
		}
		else if (value instanceof String)
		{
			Matcher m;
			if (DatePattern.matcher((String)value).matches())
				return new SimpleDateFormat(JSON.DateFormat).parse((String)value);
			if ((m = DurationPattern.matcher((String)value)).matches())
				return Integer.parseInt(m.group(1)) + (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3))) / 3600;
		}
		return value;
	}
}
