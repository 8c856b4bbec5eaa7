/*
 * Shows one weather forecast as a list cell with a conditions icon and a temperature text. The
 * cell names the cell_weather layout. On its first bind of a view, populate attaches a
 * WeatherViewHolder to that view's tag, so later binds of the recycled view skip the child
 * lookups. The holder then reads the forecast back from the cell and fills both views.
 */
package com.ixdatia.gui.adapters.cells.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.hunting.R;

public class WeatherConditionCell extends BaseCell<WeatherInfoV3.WeatherForecast> {

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------
    public WeatherConditionCell(Object adapter, String key, WeatherInfoV3.WeatherForecast obj)
    {
        super(adapter, key, R.drawable.icon_weather, -1, obj);
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.cell_weather;
    }

    @Override
    protected void populate(View cell_view)
    {
        // The tag is empty only on a view that has not been bound before. After that, the same
        // holder is reused for whichever forecast the view shows next.
        if (null == cell_view.getTag())
        {
            cell_view.setTag(new WeatherViewHolder(cell_view));
        }
        WeatherViewHolder holder = (WeatherViewHolder) cell_view.getTag();
        holder.populate(this);
    }

    @Override
    protected BaseViewHolder<?> createViewHolder(View cell_view)
    {
        // Returns a new holder on every call, without the tag caching that populate uses.
        return new WeatherViewHolder(cell_view);
    }

    //--------------------------------------------------
    // Holder
    //--------------------------------------------------

    static class WeatherViewHolder extends BaseCell.BaseViewHolder<WeatherConditionCell>
    {
        //--------------------------------------------------
        // Fields
        //--------------------------------------------------

        public ImageView iv_weathericon;
        public TextView txt_field_value;

        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------

        protected WeatherViewHolder(View view)
        {
            super(view);
            iv_weathericon = (ImageView) view.findViewById(R.id.iv_weathericon);
            txt_field_value = (TextView) view.findViewById(R.id.txt_field_value);
        }

        //--------------------------------------------------
        // Populate
        //--------------------------------------------------

        @Override
        public void populate(WeatherConditionCell cell)
        {
            super.populate(cell);

            WeatherInfoV3.WeatherForecast wf_info = cell.getObject();
            // The icon resource id comes from the forecast itself, so WeatherForecast decides
            // which drawable each condition gets.
            iv_weathericon.setImageResource(wf_info.getConditionsIconId());

            txt_field_value.setText(wf_info.getTemperatureString());
        }

    }
}
