/*
 * Converts between a flat list of row maps linked by key columns and a tree where each row holds
 * its child rows in a list under a given property. ToTree attaches rows to parents by primary and
 * foreign key. ToTable walks the tree back into a preorder list and rewrites each row's foreign
 * key from its place in the tree.
 */
package SyraTra.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tree 
{

	/**
	 *	数据是各个独立的结点，构造成树型结构返回。
	 */
	public static ArrayList ToTree(
		    List table //传入的表，变成树！ - 数据是各个独立的结点;
		    ,String ConstNodesProperty //树结点属性
		    ,String ConstPrimaryKey
		    ,String ConstForeignKey
		)
	{
		//将输入转化为Tree
		ArrayList root = new ArrayList();
		//按ConstPrimaryKey列放到map里面
		Map ids = new HashMap();
		// All rows are indexed first so a child may come before its parent; keys are compared as
		// objects, so "5" and 5 differ, and a duplicate key keeps the last row.
		for( int i = 0, j = table.size(); i < j; i ++ )
		{
			Map row = (Map)table.get(i);
			ids.put(row.get(ConstPrimaryKey),row);
		}
		//转化为树型结构
		for( int i = 0, j = table.size(); i < j; i ++ )
		{
			Map row = (Map)table.get(i);
			Object parentKey;
			// A null or "-1" foreign key, or one naming no row, makes the row a root.
			if((parentKey=row.get(ConstForeignKey))==null || (parentKey.toString().equals("-1"))){
				root.add(row);
			}
			else{
				Map parent = (Map)ids.get(parentKey);
				if (parent==null){
					root.add(row);
					continue;
				}
				List tasks = (List)parent.get(ConstNodesProperty);
				if (tasks==null) {
					tasks = new ArrayList();
					parent.put(ConstNodesProperty,tasks);
				}
				tasks.add(row);
			}
		}
		return root;
	}
	/*
	 * 将tasks中的结点的值保存在数据表中
	 */
	public static ArrayList ToTable(
		    List tasks 
		    ,String defaultParentID
		    ,String ConstNodesProperty
		    ,String ConstPrimaryKey
		    ,String ConstForeignKey
		)
	{
	    ArrayList taskstable = new ArrayList();
	    for( int i = 0, j = tasks.size(); i < j; i ++ )
	    {
			Map map = (Map)tasks.get(i);
			//初始化ParentTaskUID父结点字段
			map.put(ConstForeignKey,defaultParentID);
			taskstable.add(map);
			//子结点列表不为空
			List children = (List)map.get(ConstNodesProperty);
			if(children!=null && children.size()>0)
			{
				//子树要连带拨动，使其连接起来
				taskstable.addAll(ToTable(children,map.get(ConstPrimaryKey).toString(),ConstNodesProperty,ConstPrimaryKey,ConstForeignKey));
			}
	    }
	    return taskstable;
	}

}
