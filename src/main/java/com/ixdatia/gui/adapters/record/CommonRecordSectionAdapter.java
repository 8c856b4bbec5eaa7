/*
 * Builds the main editing section for a journal record. Each cell edits one named field of the
 * same RecordInfo: date and time, type, animal, sex, quantity, two weights, visibility, pictures
 * and comments. Choice lists come from RecordDao, weights go through WeightConverter, and every
 * cell reports to the parent sectioned adapter rather than to this section.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.utils.converters.WeightConverter;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.DateTextCell;
import com.ixdatia.gui.adapters.cells.NumberTextCell;
import com.ixdatia.gui.adapters.cells.PicturesCell;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.cells.TextCell;
import com.ixdatia.gui.adapters.cells.TimeTextCell;
import com.ixdatia.gui.adapters.cells.record.AnimalSpinnerTextCell;
import com.ixdatia.gui.adapters.cells.record.JournalTypeSpinnerTextCell;
import com.ixdatia.gui.adapters.cells.tag.VisibilityTypeTextCell;
import com.ixdatia.hunting.R;

public class CommonRecordSectionAdapter extends EditSectionAdapter<RecordInfo>
{
	public CommonRecordSectionAdapter(Context context, SectionedAdapter parent, RecordInfo record)
	{
		super(context, record);
		// The date and time cells are both bound to the same "time" field.
		addCell(new DateTextCell<RecordInfo>(parent, "time", R.drawable.icon_calender, R.string.journal_date, record));
		addCell(new TimeTextCell<RecordInfo>(parent, "time", R.drawable.icon_clock, R.string.journal_time,  record));
		// Type, animal and sex choices are loaded from RecordDao once, when the section is built.
		addCell(new JournalTypeSpinnerTextCell(parent, R.string.journal_type, record, RecordDao.getTypes()));
		addCell(new AnimalSpinnerTextCell(parent, R.string.journal_animal, record, RecordDao.getAnimals()));
		addCell(new SpinnerTextCell<RecordInfo>(parent, "sex", R.string.journal_sex,  record, RecordDao.getSexes()));

		NumberTextCell<RecordInfo> quantity_cell = new NumberTextCell<RecordInfo>(parent, "quantity", -1,  R.string.journal_quantity,  record);
		// Quantity is given a scale of 2. Weight and slaughter weight are left at the cell's
		// default scale.
		quantity_cell.setScale(2);
		addCell(quantity_cell);

		NumberTextCell<RecordInfo> weight_cell = new NumberTextCell<RecordInfo>(parent, "weight", -1,  R.string.journal_weight,  record);
		// Both weight cells share WeightConverter.instance.
		weight_cell.setConverter(WeightConverter.instance);
		addCell(weight_cell);

		NumberTextCell<RecordInfo> slaughter_weight_cell = new NumberTextCell<RecordInfo>(parent, "slaughter_weight", -1,  R.string.journal_slaughter_weight,  record);
		slaughter_weight_cell.setConverter(WeightConverter.instance);
		addCell(slaughter_weight_cell);

		addCell(new VisibilityTypeTextCell<RecordInfo>(parent, "visibility", -1,  R.string.journal_visibility,  record));

		addCell(new PicturesCell<RecordInfo>(parent, "pictures", R.string.journal_pictures, record));

		addCell(new TextCell<RecordInfo>(parent, "comments", -1,  R.string.journal_comments,  record, false, 255));
	}
}
