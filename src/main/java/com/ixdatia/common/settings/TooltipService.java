/*
 * Contract for tooltips that are registered and queried by event code and subtype, each with a
 * priority. Named tooltips can be marked as shown or suppressed. It also defines name strings,
 * event codes, priority levels and a download timeout.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.model.TooltipInfo;

public interface TooltipService {

    String HUNTING_AREAS = "hunting_areas";
    String CHANGE_POSITION = "change_position";
    String LONGTAP_QUICK_INFO = "longtap_quick_info";
    String LONGTAP_TAG_OR_RECORD = "longtap_tag_or_record";
    String HUNT_TABLE = "hunt_table";
    String LINKS_SUBMIT = "links_submit";

    /**
     * Event codes passed as eventcode to queryTooltip and registerTooltip.
     */
    int ACTIVITY_SHOWN = 1;
    int LINKS_LOADED = 2;
    int HUNT_TABLE_LOADED = 3;

    int PRIORITY_LOW = 0;
    int PRIORITY_NORMAL = 10;
    int PRIORITY_HIGH = 20;

    /**
     * Evaluates to 180000 milliseconds.
     */
    long DOWNLOAD_SERVER_TOOLTIPS_TIMEOUT = 1000 * 60 * 3; // 3 min

    void stop();

    TooltipInfo queryTooltip( int eventcode, int subtype );
    void setTooltipShown( String name );

    void suppressTooltip( String name, boolean hidden );

    void registerTooltip( int eventcode, int subtype, TooltipInfo tooltip_info, int priority );

}
