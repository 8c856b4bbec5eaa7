/*
 * Weather section of the record editor: a temperature number cell that goes through
 * TemperatureConverter, plus free-text cells for condition, wind and humidity. All four are bound
 * to the same RecordInfo and report to the parent sectioned adapter.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;

import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.utils.converters.TemperatureConverter;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.hunting.R;

public class WeatherRecordSectionAdapter extends EditSectionAdapter<RecordInfo>
{
	public WeatherRecordSectionAdapter(Context context, SectionedAdapter parent, RecordInfo record)
	{
		super(context, record);
		
		// Unlike the other number cells in these sections, this one is built with an icon and an
		// extra true argument.
		NumberTextCell<RecordInfo> temperature_cell = new NumberTextCell<RecordInfo>(parent, "temperature", R.drawable.icon_temperature,  R.string.journal_temperature,  record, true);
		temperature_cell.setConverter(TemperatureConverter.instance);
		addCell(temperature_cell);
		// Condition, wind and humidity are plain text cells, so humidity is stored as text and not
		// through a number cell.
		addCell(new TextCell<RecordInfo>(parent, "condition", R.drawable.icon_weather,  R.string.journal_condition,  record));
		addCell(new TextCell<RecordInfo>(parent, "wind", R.drawable.icon_wind,  R.string.journal_wind,  record));
		addCell(new TextCell<RecordInfo>(parent, "humidity", R.drawable.icon_humidity,  R.string.journal_humidity,  record));
		
	}
}
