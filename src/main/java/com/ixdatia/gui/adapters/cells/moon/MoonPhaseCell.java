/*
 * Shows a moon phase row for one SolunarInfo. The cell names its layout and builds a
 * MoonPhaseViewHolder, whose populate feeds the info's phase angle and hemisphere flag into a
 * MoonPhaseView and its phase text into a TextView. The holder looks up both views once, when it
 * is constructed, and reuses them on every populate.
 */
package com.ixdatia.gui.adapters.cells.moon;

import android.view.View;
import android.widget.TextView;

import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.controls.moon.MoonPhaseView;
import com.ixdatia.hunting.R;

public class MoonPhaseCell extends BaseCell<SolunarInfo> {

    public MoonPhaseCell(Object adapter, String key, SolunarInfo obj) {
        super(adapter, key, -1, -1, obj);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.cell_moonphase;
    }

    @Override
    protected BaseViewHolder<?> createViewHolder(View cell_view) {
        return new MoonPhaseViewHolder(cell_view);
    }

    static class MoonPhaseViewHolder extends BaseViewHolder<MoonPhaseCell>{
        public MoonPhaseView moon_phase;
        public TextView txt_field_value;

        protected MoonPhaseViewHolder(View view) {
            super(view);
            moon_phase = (MoonPhaseView)view.findViewById(R.id.moon_phase);
            txt_field_value = (TextView)view.findViewById(R.id.txt_field_value);
        }

        @Override
        public void populate(MoonPhaseCell cell) {
            // Base populate runs first; the moon-specific views are then filled from the cell's
            // SolunarInfo.
            super.populate(cell);
            SolunarInfo sl_info = cell.getObject();
            moon_phase.setPhase(sl_info.getMoonPhaseAngle());
            moon_phase.setHemisphere(sl_info.isNorthHemisphere());
            txt_field_value.setText(sl_info.getMoonPhaseText());
        }
    }

}
