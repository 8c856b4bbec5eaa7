/*
 * Base for list cells that show and edit one public field of a model object, found by reflection
 * from the cell's key. The view path is getView, which inflates getViewLayoutId when nothing is
 * recycled, then populate, which caches a view holder in the view's tag and fills the icon, name
 * and edit icon. Editing goes through getDialog and prepareDialog. The chosen value returns
 * through onValueSet, which writes the field, calls the model's onModified(String) when it exists,
 * and notifies the owning adapter so the list redraws.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.dialogs.BaseEditDialog;
import com.ixdatia.gui.controls.dialogs.OnValueSetListener;
import com.ixdatia.hunting.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseCell<T> implements OnValueSetListener {
	
	public static final String TAG = "BaseCell" ;
	
    // Конструктор
	protected BaseCell(Object adapter, String key, int icon_id, int name_id, T obj) {
        super();
        this.adapter = adapter;
		this.key = key;
		this.icon_id = icon_id;
		this.name_id = name_id;
		this.obj = obj;
	}

	/**
	 * Holds the standard sub-views. Any id missing from the layout leaves its field null, and
	 * populate then skips it.
	 */
	protected static class BaseViewHolder<C extends BaseCell<?>> {
		
        public ImageView iv_icon;
        public TextView txt_field_name;
        public TextView txt_field_descr;
        public ImageView iv_editicon;
        
    	protected BaseViewHolder (View view) {
    		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
    		txt_field_name = (TextView) view.findViewById(R.id.txt_field_name);
    		txt_field_descr = (TextView) view.findViewById(R.id.txt_field_descr);
    		iv_editicon = (ImageView) view.findViewById(R.id.iv_editicon);
    	}
		
    	public void populate(C cell) {
    		if (this.iv_icon != null) {
    			int icon_id = cell.getIconId();
                // -1 means no icon, so the image is cleared and the view hidden.
                if (icon_id != -1) {
                	this.iv_icon.setImageResource(icon_id);
                	this.iv_icon.setVisibility(View.VISIBLE);
                } else {
                	this.iv_icon.setImageResource(0);
                	this.iv_icon.setVisibility(View.GONE);
                }
    		}
    		
    		if (this.txt_field_name != null) {
    			int name_id = cell.getNameId();
                if (name_id != -1) {
                	this.txt_field_name.setText(cell.getName());
                	this.txt_field_name.setVisibility(View.VISIBLE);
                } else {
                	this.txt_field_name.setText("");
                	this.txt_field_name.setVisibility(View.GONE);
                }
    		}
            
            if (this.txt_field_descr != null) {
                // At this level the description is reset to empty and hidden.
                this.txt_field_descr.setText("");
                this.txt_field_descr.setVisibility(View.GONE);
            }
            
            if (this.iv_editicon != null) {
                if (cell.isReadOnly()) {
                	this.iv_editicon.setVisibility(View.GONE);
                } else {
                	this.iv_editicon.setImageResource(cell.getEditIconId());
                    this.iv_editicon.setVisibility(View.VISIBLE);
                }
            }
    	}

	}

	
	private String key;
	private int icon_id;
	private int name_id;
	private T obj;
	/**
	 * Either a BaseAdapter or a BaseExpandableListAdapter; any other non-null type makes
	 * parentNotifyDataSetChanged throw.
	 */
	private Object adapter;
	private boolean read_only;

	
	public abstract int getViewLayoutId();

	
	public String getKey() {
		return key;
	}


	public int getIconId() {
		return icon_id;
	}


	public int getNameId() {
		return name_id;
	}



	public String getName() {
		// Resolves the string resource through the application instance, so no Context is needed.
		return name_id == -1 ? "" : App.instance().getString(name_id);
	}
	
	
	public void setObject(T value) {
		obj = value;
	}
	
	
	public  T getObject() {
		return obj;
	}

	
	public void setReadOnly(boolean value) {
		read_only = value;
	}

	
	public boolean isReadOnly() {
		return read_only;
	}


	/**
	 * Reads the public field named by the key; Class.getField throws if no public field has that
	 * name. A null object gives null.
	 */
	public Object getValue() throws Exception {
		Object value = null;
		
		T obj = getObject();
		if (obj != null) {
			Class<?> obj_class =  obj.getClass();
			Field field = obj_class.getField(getKey());
			value = field.get(obj);
		}
				
		return value;
	}
	
	/**
	 * Any failure while reading is printed and yields the empty string, as does a null value.
	 */
	public String getTextValue() {
		String result = "";
		Object value;
		try {
			value = getValue();
			if (value != null) {
				result = value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
		
	}
	
	
	/**
	 * Errors from writing or notifying are printed rather than passed on to the dialog that called
	 * back.
	 */
	public void onValueSet(Object value) {
		Log.d(TAG, "onValueSet()");
		try {
			setValue(value);
			parentNotifyDataSetChanged();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}


	public void parentNotifyDataSetChanged() {
		Log.d(TAG, "parentNotifyDataSetChanged(), adapter:" + adapter);
		if (adapter != null) {
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter)adapter).notifyDataSetChanged();
			} else if (adapter instanceof BaseExpandableListAdapter) {
				((BaseExpandableListAdapter)adapter).notifyDataSetChanged();
			} else {
				throw new RuntimeException("Invalid type of adapter:" + adapter.getClass().getSimpleName());
			}
		}
	}


	public void setValue(Object value) throws Throwable {
		Log.d(TAG, "setValue(), value:" + value);
		T obj = getObject();
		// Read-only cells, and cells with no object, ignore the value.
		if (obj != null && !isReadOnly()) {
			Class<?> obj_class =  obj.getClass();
			Field field = obj_class.getField(getKey());
			field.set(obj, value);
			
			try {
				// onModified(String) is looked up as a public method, inherited ones included. If
				// the model lacks it, getMethod throws and the catch below prints it; the field
				// has already been set by then.
				Method method = obj_class.getMethod("onModified", String.class);
				if (method != null) {
					Log.d(TAG, "invoking onModified()");
					method.invoke(obj, getKey());
				} else {
					Log.d(TAG, "method onModified() is not found");
				}
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
			
		}
	}
	
	
	public boolean hasDialog() {
		return false;
	}
	
	
	public Dialog getDialog(Context ctx) {
		return null;
	}
	
	public void prepareDialog(Context ctx, Dialog dialog) throws Throwable {
		Log.d(TAG, "prepareDialog()");
		if (dialog != null) {
			// The title is the cell's name, and a BaseEditDialog also receives the current field
			// value.
			dialog.setTitle(getName());
			if (dialog instanceof BaseEditDialog) {
				BaseEditDialog edit_dialog = (BaseEditDialog) dialog;
				edit_dialog.setValue(getValue());
			}
		}
	}
	

	public int getViewTypeHash() {
		// Cells of the same class always give the same number.
		return getClass().getName().hashCode();
	}
	
	public View getView(LayoutInflater inflater, int position, View convert_view, ViewGroup parent) {
		if (convert_view == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the view to it.
			convert_view = inflater.inflate(getViewLayoutId(), parent, false);
		}
		
		populate(convert_view);
		
		return convert_view;
	}

	
	protected void populate(View cell_view) {
		Log.d(TAG, "populate(), cell:" + getName());

		// A holder is created only the first time a view is seen; recycled views keep theirs.
		if (cell_view.getTag() == null) {
			cell_view.setTag(createViewHolder(cell_view));
		}
		
		BaseViewHolder holder = (BaseViewHolder) cell_view.getTag();
		populateHolder(holder);
	}
	

	@SuppressWarnings("unchecked")
	protected void populateHolder(BaseViewHolder<BaseCell<?>> holder) {
		holder.populate(this);
	}

	
	protected abstract BaseViewHolder<?> createViewHolder(View cell_view);


	public int getEditIconId() {
		return R.drawable.btn_down_small;
	}
    
}
