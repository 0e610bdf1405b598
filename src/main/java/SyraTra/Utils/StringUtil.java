/*
 * Static string helpers: a null-or-empty test on toString, a null-safe toString, joining a
 * collection with the separator placed only between items, a signed-integer pattern check, and an
 * int parse that falls back to leading digits.
 */
package SyraTra.Utils;

import java.util.Collection;
import java.util.Iterator;

public class StringUtil
{

	public static boolean isNullOrEmpty(Object str)
	{
		if(str==null || "".equals(str.toString()))
			return true;
		return false;
	}


	//null 时返回字符串 "null"
	public static String toString(Object value)
	{
	    if (value==null)
	        return "null";
	    return value.toString();
	}

	public static String join(Collection coll,String separator)
	{
		StringBuffer sb=new StringBuffer();
		for(Iterator it = coll.iterator(); it.hasNext(); )
		{
			sb.append(it.next());
			if(it.hasNext()) {sb.append(separator);}
	    }
		return sb.toString();
	}


	/**
	* 判断字符是否为整数
	*/
	public static boolean isInteger(String s)
	{
		return s != null && s.matches("[-+]?\\d+");
	}

	/**
	*	转化为Int: 解析失败时，取出字串前面满足 isInteger 的字符再转化
	*/
	public static int toInt(String s)
	{
		try
		{
			return Convert.toInt(Double.parseDouble(s));
		}
		catch(Exception ex)
		{
			// The fallback keeps only the leading digits, so "12ab" gives "12". A sign fails the
			// one-character check, which makes "-5x" give an empty string.
			String s2 = "";
			for ( int i = 0; i < s.length(); ++i )
			{
				String x = s.substring(i,i+1);
				if ( isInteger(x) )
					s2=s2+x;
				else
					break;
			}
			return Convert.toInt(s2);
		}
	}

}
