/*
 * Adds a show_public flag to the layer settings, stored under the prefixed key show_public. Unlike
 * the records layer, it defaults to true on creation, on reset and when the key is missing on
 * load.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.services.CustomValuesService;

public class TagsLayerInfo extends LayerInfo {
    private static final String SHOW_PUBLIC_KEY = "show_public";

    public boolean show_public = true;

    @Override
    public void reset(){
        super.reset();
        show_public = true;
    }

    @Override
    public void load(CustomValuesService custom_values, String prefix){
        super.load(custom_values, prefix);
        show_public = custom_values.getBoolean(prefix + SHOW_PUBLIC_KEY, true);
    }

    @Override
    public void save(CustomValuesService custom_values, String prefix){
        super.save(custom_values, prefix);
        custom_values.putBoolean(prefix + SHOW_PUBLIC_KEY, show_public);
    }
}
