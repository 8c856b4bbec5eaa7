/*
 * Visibility levels with localized names, built once when the class loads and shared by every
 * caller.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class VisibilityType
{
    public final static int PUBLIC = 0;
    public final static int GROUPS_ONLY = 1;
    public final static int SELECTED_GROUP = 2;
    public final static int PRIVATE = 3;

    public static List<VisibilityType> All;
    /**
     * Names come from visibility_array indexed by each constant, so that array needs at least four
     * entries in PUBLIC to PRIVATE order. All itself lists the levels from PRIVATE down to PUBLIC.
     */
    static
    {
        All = new ArrayList<VisibilityType>();

        String[] values = App.instance().getStringArray(R.array.visibility_array);

        All.add(new VisibilityType(PRIVATE, values[PRIVATE]));
        All.add(new VisibilityType(SELECTED_GROUP, values[SELECTED_GROUP]));
        All.add(new VisibilityType(GROUPS_ONLY, values[GROUPS_ONLY]));
        All.add(new VisibilityType(PUBLIC, values[PUBLIC]));
    }

    /**
     * Linear search of All that returns the shared instance, so setting its group_name affects
     * every caller; it returns null for an unknown value.
     */
    public static VisibilityType get(int visibility)
    {
        for (VisibilityType vt : All)
            if (vt.visibility == visibility)
                return vt;

        return null; // Not found
    }

    private VisibilityType(int visibility, String name)
    {
        this.visibility = visibility;
        this.name = name;
    }
	
	public int visibility;

	public String name;

	public String group_name;

    public String getValue()
    {
        String res = null;

        if (StringUtils.isNotBlank(group_name))
            res = String.format("'%s'", group_name);

        return res;
    }

    /**
     * Adds the quoted group name when one is set, turning group 'Hunters' into "name 'Hunters'";
     * otherwise it returns the name alone.
     */
    public String formatValue()
    {
        String value = getValue();

        if (StringUtils.isNotBlank(value))
            return String.format("%s %s", name, value);
        else
            return name;
    }
}
