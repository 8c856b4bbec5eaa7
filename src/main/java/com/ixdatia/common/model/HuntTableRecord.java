/*
 * Holds one row of a hunt table (category, animal, date period, area, notes and a rule status) and
 * static helpers that work on lists of such rows. getHuntTableRecords asks the server protocol for
 * the rows at a position and turns an error code into a ServerException. Callers then narrow the
 * list with getResultRecords or getForAnimal. groupByCategory gives the start index of each
 * category run for a grouped display, so it only groups as expected when the list is already
 * ordered by category.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.protocol.HuntTableRecordsResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HuntTableRecord {

	public String Category;
	public String Animal;
	public String AnimalKey;
	public Date FromDate;
	public Date TillDate;
	public String AreaName;
	public String Notes;
	/**
	 * One of the STATUS_* values; getResultRecords always drops rows with STATUS_NEUTRAL or any
	 * other value outside the allow and deny rules.
	 */
	public int Status;

	public static final int STATUS_NEUTRAL = 0;
	public static final int STATUS_ALLOW_RULE = 1;
	public static final int STATUS_DENY_RULE = 2;

	public HuntTableRecord() {
		super();
	}

	public HuntTableRecord(String category, String animal, String animal_key, Date from_date, Date till_date,
			String area_name, String notes, int status) {
		super();
		this.Category = category;
		this.Animal = animal;
		this.AnimalKey = animal_key;
		this.FromDate = from_date;
		this.TillDate = till_date;
		this.AreaName = area_name;
		this.Notes = notes;
		this.Status = status;
	}

	/**
	 * Returns the localized no-hunt text only when both dates are null; if just one is null, that
	 * null date is still passed to the formatter.
	 */
	public String getPeriod() {
		return FromDate == null && TillDate == null ?
				App.instance().getString(R.string.ht_no_hunt) :
				String.format("%s - %s", TimeHelper.dateToLongDateString(FromDate),
						TimeHelper.dateToLongDateString(TillDate));
	}

	/**
	 * The drawable is looked up by AnimalKey, not by the display name in Animal.
	 */
	public int getAnimalImageId() {
		return RecordDao.getAnimalDrawableResourceId(AnimalKey);
	}

	@Override
	public String toString() {
		return String.format("Record[S:%d, C:%s; A:%s, AK:%s, P:%s, AN:%s, N:%s]",
				this.Status, this.Category, this.Animal, this.AnimalKey, getPeriod(), this.AreaName, this.Notes);
	}

	/**
	 * A null position fails with a warning-level AppException before any server call is made.
	 */
	public static HuntTableRecordsResponse getHuntTableRecords(GeoPoint position, Date date, boolean whole_season,
			boolean load_address) throws Throwable {
		if (position == null)
			throw new AppException(R.string.E_POSITION_NOT_AVAIL).asWarning();

		ServerProtocol protocol = App.instance().getProtocol();
		String culture_code = App.instance().getSettings().getCulture();
		String log_name = Utils.getUserLogName();
		// The culture setting, the user log name and the fixed string "DK" are sent along with the
		// coordinates and flags.
		HuntTableRecordsResponse response = protocol.HuntTableRecords(position.getLatitude(),
				position.getLongitude(), "DK", culture_code, date, whole_season, load_address, log_name);
		// Any error code becomes a ServerException with the server's message, so callers only ever
		// receive successful responses.
		if (AppCode.isError(response.code))
			throw new ServerException(AppCode.get(response.code), response.message);
		return response;
	}

	/**
	 * Records the index where each run of equal categories starts, comparing each row only with
	 * the previous one; for example, categories A, A, B, A give [0, 2, 3]. Because cur_category
	 * starts as null, a leading run of null categories gets no entry.
	 */
	public static List<Integer> groupByCategory(List<HuntTableRecord> records) {
		List<Integer> group_ids = new ArrayList<Integer>();
		String cur_category = null;

		int idx = 0;
		for (HuntTableRecord r : records) {
			if (!StringUtils.equals(r.Category, cur_category)) {
				cur_category = r.Category;
				group_ids.add(idx);
			}
			idx++;
		}
		return group_ids;
	}

	/**
	 * With allowed_only, only STATUS_ALLOW_RULE rows pass; otherwise both allow and deny rows
	 * pass. A null records list gives an empty result. A blank search skips text matching;
	 * otherwise a row is kept when search occurs, ignoring case, in Category, Animal, AreaName or
	 * Notes.
	 */
	public static List<HuntTableRecord> getResultRecords(List<HuntTableRecord> records, boolean allowed_only,
			String search) {
		List<HuntTableRecord> res = new ArrayList<HuntTableRecord>();
		if (records != null) {
			for (HuntTableRecord r : records) {
				if (allowed_only) {
					if (r.Status != HuntTableRecord.STATUS_ALLOW_RULE)
						continue;
				} else {
					if (r.Status != HuntTableRecord.STATUS_ALLOW_RULE && r.Status != HuntTableRecord.STATUS_DENY_RULE)
						continue;
				}

				if (StringUtils.isNotBlank(search) &&
						!StringUtils.containsIgnoreCase(r.Category, search) &&
						!StringUtils.containsIgnoreCase(r.Animal, search) &&
						!StringUtils.containsIgnoreCase(r.AreaName, search) &&
						!StringUtils.containsIgnoreCase(r.Notes, search))
					continue;

				res.add(r);
			}
		}
		return res;
	}

	/**
	 * Matching is exact and case-sensitive, and a null animal matches rows whose Animal is null;
	 * records must not be null.
	 */
	public static List<HuntTableRecord> getForAnimal(List<HuntTableRecord> records, String animal) {
		List<HuntTableRecord> res = new ArrayList<HuntTableRecord>();
		for (HuntTableRecord r : records) {
			if (StringUtils.equals(r.Animal, animal))
				res.add(r);
		}
		return res;
	}

}
