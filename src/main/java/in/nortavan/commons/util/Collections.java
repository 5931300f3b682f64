/*
 * Static helpers that check whether a list is empty and join strings with commas.
 */
package in.nortavan.commons.util;

import java.util.List;

/**
 * @Description: Collection utility functions
 */
public class Collections {

    public static boolean isListEmpty(List<?> list){
        return (list == null || list.isEmpty());
    }

    /**
     * Puts a comma before each id, then drops the first character: {"3","7"} becomes ",3,7" and
     * then "3,7". A null or empty array returns an empty string.
     */
    public static String getCommaSeperatedStringFromArray(String[] ids) {
        String commaSeperatedIds = "";
        if (ids != null) {
            if(ids.length >= 1) {
                StringBuilder rString = new StringBuilder();
                String sep="";
                for (String id: ids) {
                    rString.append(sep).append(",").append(id);
                }
                commaSeperatedIds = rString.toString().substring(1);
            }
        }
        return commaSeperatedIds;
    }
}
