/*
 * Orders maps by their ID entry, converted to int through Convert.toInt, for sorting APIs that
 * take a raw Comparator; if either map lacks an ID, the two compare as equal.
 */
package SyraTra.Utils;

import java.util.Comparator;
import java.util.Map;

		public class IDCompare implements Comparator
        {
            public final int compare(Object x, Object y)
            {
                Map xval = (Map)x;
                Map yval = (Map)y;

                Object vx = xval.get("ID");
                Object vy = yval.get("ID");

			    if (vx != null && vy != null)
			    { 
				    int ix = Convert.toInt(vx);
				    int iy = Convert.toInt(vy);

				    // The difference gives the sign, so IDs 3 and 5 yield -2 and the lower ID
				    // sorts first.
				    return  (ix - iy);
			     }
			    else return 0;

			       
            }

        }
