/*
 * Builds icon ids for animal silhouettes from the animal_sils_array string resource: empty and
 * repeated names are skipped, and each remaining name is mapped to a drawable through RecordDao.
 * The no_picture drawable takes slot 0 as the placeholder, and its name is the empty default name,
 * while other ids are named by the base class.
 */
package com.ixdatia.common.iconproviders;

import android.content.Context;
import android.util.Log;

import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.iconproviders.base.NamedIconProviderBase;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AnimalSilIconsService extends NamedIconProviderBase {
    private static final String TAG = "AnimalSilIconsService";
    private int[] animal_sils_ids;

    public AnimalSilIconsService(Context context) {
        super(context);

        //build icon_ids_list
        String[] animal_sils_array = context.getResources().getStringArray(R.array.animal_sils_array);
        // A list is used for the repeat check to keep the first-seen order of the resource array.
        List<String> unique_animal_sils = new ArrayList<String>();
        for(String animal_sil : animal_sils_array){
            if(StringUtils.isNotEmpty(animal_sil)  && !unique_animal_sils.contains(animal_sil)) {
                unique_animal_sils.add(animal_sil);
                Log.d(TAG, "Added animal sil:"+animal_sil);
            }
        }
        // One extra slot for the placeholder: three unique names give an array of four ids.
        animal_sils_ids = new int[unique_animal_sils.size()+1];
        animal_sils_ids[0] = R.drawable.no_picture;
        for(int i=0; i<unique_animal_sils.size(); i++)
            animal_sils_ids[i+1] = RecordDao.getAnimalSilDrawableResourceId(context, unique_animal_sils.get(i));
    }

    @Override
    public int[] getIconIDs() {
        return animal_sils_ids;
    }

    @Override
    public int getDefaultIconID() {
        return R.drawable.no_picture;
    }

    @Override
    public String getNameByIconID(int iconID) {
        // The placeholder is handled here, because its name is not one of the resource names.
        if(iconID == R.drawable.no_picture)
            return getDefaultName();
        else
            return super.getNameByIconID(iconID);
    }

    @Override
    public String getDefaultName() {
        return "";
    }
}
