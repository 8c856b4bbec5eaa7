/*
 * Base text cell that shows a value as text and edits it in an EditTextDialog built from its
 * single-line and max-length settings. The value comes either from the base class or, when a
 * method name is given, from calling that method on the cell's object by reflection. Giving a
 * method name also makes the cell read-only. TextViewHolder writes getTextValue into its text
 * view, so the subclasses shown change the displayed text by overriding getTextValue or getValue.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdatia.gui.controls.dialogs.EditTextDialog;
import com.ixdatia.hunting.R;

/**
 * Abstraction class for all text boxes (label and value)
 */
public class TextCell<T> extends BaseCell<T> {
	public static final String TAG = "TextCell";
	
	private boolean single_line = true;
	private int max_length = 0;
	private boolean ellipsize = true;
	/**
	 * Name of a getter on the object; when it is set, getValue ignores the stored value entirely.
	 */
	private String method = null;
	
	public void setSingleLine(boolean singleLine) {
		this.single_line = singleLine;
	}
	
	public boolean isSingleLine() {
		return single_line;
	}
	
	public void setMaxLength(int max_length) {
		this.max_length = max_length;
	}
	
	/**
	 * returns the max length. 0 when no max length is set.
	 */
	public int maxLength() {
		return max_length;
	}
	
	public void setEllipsize(boolean val) { ellipsize = val; }
	public boolean isEllipsize() { return ellipsize; }
	
	@Override
	public Object getValue() throws Exception {
		Object obj = null;

		if (method == null){
			obj = super.getValue();
		}
		else{	
			// Read-only value taken from the named getter of the object
			try {
				// getMethod finds only public methods without parameters. A missing method, a null
				// object or an exception from the call all leave obj null.
				T type_object = getObject();
				if (type_object != null) 
					obj = type_object.getClass().getMethod(method).invoke(type_object);
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}

		return obj;
	}
	
	
	public TextCell(Object adapter, String key, int icon_id, int name_id, T object) { 
		super(adapter, key, icon_id, name_id, object);
	}	
	
	public TextCell(Object adapter, String key, int icon_id, int name_id, T object, boolean single_line,
			int max_length) {
		this(adapter, key, icon_id, name_id, object);
		// These settings are applied after the shorter constructor, replacing the defaults of
		// single line and no length limit.
		this.single_line = single_line;
		this.max_length = max_length;
	}
	
	public TextCell(Object adapter, String key, int icon_id, int name_id, T object, String method) {
		super(adapter, key, icon_id, name_id, object);
		this.method = method;
		// A value read through the getter cannot be written back, so editing is switched off.
		setReadOnly(true);
	}	
	
	public boolean hasMethod(){return method != null;}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public Dialog getDialog(Context ctx) {
		EditTextDialog dialog = new EditTextDialog(ctx, isSingleLine(), maxLength(), this);
		dialog.setTitle(getName());
		return dialog;
	}
	
	// *********************************************************************
    // Cell view
    // *********************************************************************
	
	@Override
	public int getViewLayoutId() { return R.layout.cell_text; }
	
	@Override
	protected BaseViewHolder createViewHolder(View cell_view) { return new TextViewHolder<>(cell_view); }
	
	// *********************************************************************
    // Inner Classes
    // *********************************************************************
    
    /**
     * Holder class for text cells
     *
     * @param <C>
     */
    protected static class TextViewHolder<C extends TextCell<?>> extends BaseViewHolder<C> {

        public TextView txt_field_value;
        
        protected TextViewHolder(View convert_view) { 
            super(convert_view);
            txt_field_value = (TextView)convert_view.findViewById(R.id.txt_field_value); 
        }

		@Override
		public void populate(C cell) {
			super.populate(cell);
			
			// findViewById gives null when the layout has no such view, so the text view is
			// checked before use.
			if (txt_field_value != null) {
				// END puts the ellipsis at the end of cut-off text, while null turns ellipsizing
				// off for this view.
				txt_field_value.setEllipsize(cell.isEllipsize() ? TextUtils.TruncateAt.END : null);
				txt_field_value.setText(cell.getTextValue());
			}
		}
	}
}
