/*
 * Flattens a list of captioned sections, each backed by a BaseSectionAdapter, into one ListView
 * adapter. Each section takes a header row followed by its items, and a footer row is appended at
 * the end once setFooter has been called. getItem, getView and calcItemViewType each walk the
 * sections, subtracting header-plus-items sizes until the position falls inside one. Item view
 * types are shifted by an offset so each section's types occupy their own range above header type
 * 0.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdatia.gui.adapters.cells.BaseCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Собственная реализация адаптера для списка с делением на секции.
 *
 */
public abstract class SectionedAdapter extends BaseAdapter {

	public static final String TAG = "SectionedAdapter";

	protected Context context;
	protected List<Section> sections = new ArrayList<Section>();
    /**
     * Headers and the footer both report this type, and isEnabled uses it to make those rows
     * unclickable.
     */
    private static int TYPE_SECTION_HEADER = 0;  
    private String footer;
    private Section footer_section;
    
    public SectionedAdapter(Context context) {
		super();
		this.context = context;
	}
    
	public String getFooter() {
		return footer;
	}

	public void setFooter(String value) {
		// Builds the footer section, captioned with the given text and with no adapter; useFooter
		// then reports true.
		footer_section = new Section(value, null); 
	}
	
	public boolean useFooter() {
		return footer_section != null;
	}
    
    public void addSection(String caption, BaseSectionAdapter adapter) {
        sections.add(new Section(caption, adapter));
    }  
  
    @Override  
    public Object getItem(int position) {  
        // Example with sections of 2 and 3 items: position 0 is header A, positions 1-2 are A's
        // items, position 3 is header B, and positions 4-6 are B's items 0-2. A header position
        // returns the Section object itself.
        for (Section section : this.sections) {  
            if (position == 0)  
                return (section);  
  
            int size = section.getItemCount() + 1;  
  
            if (position < size)  
                return section.adapter.getItem(position - 1);  
  
            // otherwise jump into next section  
            position -= size;  
        }  
  
        // Reached for the footer position, since the footer is not in sections, and for any
        // position past the end.
        return null;  
    }  
  
    @Override  
    public int getCount() {
        int total = 0;  
        for (Section section : this.sections) {
            total += section.getItemCount() + 1; // add one for header  
        }
        if (useFooter()) {
        	total++;
        }
        return total;  
    }  

    @Override  
    public int getViewTypeCount() {  
        // assume that headers count as one, then total all sections  
        int total = 1;  
        for (Section section : this.sections) {  
            total += section.getViewTypeCount();  
        }
        if (useFooter()) {
        	total++;
        }
        return total;  
    }  
  
    @Override  
    public int getItemViewType(int position) {  
        return calcItemViewType(position);  
    }  
    


	private int calcItemViewType(int position) {
    	// The footer is checked first because it lies after every section and is outside the
    	// sections list.
    	if (useFooter() && position == getCount()-1) {
    		return TYPE_SECTION_HEADER;
    	}

        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here  
        for (Section section : this.sections) {
        	
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }  
  
            int size = section.getItemCount() + 1;
  
            if (position < size) {
                return typeOffset + section.adapter.getItemViewType(position - 1);
            }
  
            // otherwise jump into next section  
            position -= size;
            
            // Example: header type 0 and a first section with 2 types that use 1-2, so the next
            // section's types start at 3.
            typeOffset += section.getViewTypeCount();
        }
        
        // Returned only for positions past the last row.
        return -1;
	}


    public boolean areAllItemsSelectable() {  
        return false;  
    }  
  
    @Override  
    public boolean isEnabled(int position) {  
        return (getItemViewType(position) != TYPE_SECTION_HEADER);  
    }  
    
    /**
     * Returns the flat position of the first cell whose key matches, counting one header before
     * each section, or -1 if none matches. For example, with 2 items in the first section, the
     * second item of the second section is at 1+2+1+1 = 5. Keys are compared by reference first,
     * so two null keys match. Every item is cast to BaseCell.
     */
    public int getCellPosition(String cell_key) {
    	int position = 1;
        for (Section section : sections) {
        	BaseSectionAdapter section_adapter = section.getAdapter();
        	int items_count = section_adapter.getCount();
        	for (int i = 0; i < items_count; i++) {
        		BaseCell<?> cell = (BaseCell<?>) section_adapter.getItem(i);
        		if (cell.getKey() == cell_key || (cell_key != null && cell_key.equals(cell.getKey()))) {
        			return position;
        		}
        		position++;
        	}
            // otherwise jump into next section  
        	position++;
        }
        
        return -1;
    }
    
    public void update() {
        for (Section section : sections) {
        	BaseSectionAdapter section_adapter = section.getAdapter();
        	// Delegates update to each section adapter in list order.
        	section_adapter.update();
        }    	
    }
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (useFooter() && position == getCount()-1) {
    		int section_num = 0;
            return getHeaderView(footer_section.caption, section_num, convertView, parent);
    	}
    	
    	
        int section_num = 0;
        for (Section section : this.sections) {
            if (position == 0) {
                return getHeaderView(section.caption, section_num, convertView, parent);
            }
  
            int size = section.getItemCount() + 1;
  
            if (position < size) {
            	return section.adapter.getView(position - 1, convertView, parent);
            }
  
            // otherwise jump into next section  
            position -= size;
            // Counts sections so getHeaderView receives each header's index; the footer is always
            // given index 0.
            section_num++;
        }
        
        return null;
    }  
  
    /**
     * Reuses convertView as a TextView. A null caption collapses the header to zero height;
     * otherwise it is 20 pixels tall.
     */
    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {  
        TextView result = (TextView) convertView;  

        if (convertView == null) {  
            result = new TextView(context);
        }  
  
		if (caption == null) {
			result.setHeight(0);
		} else {
			result.setHeight(20);
		}

        result.setText(caption);  
  
        return (result);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // The flat position doubles as the id.
        return position;  
    }  
  
    
    
    protected class Section {  
        private String caption;  
        private BaseSectionAdapter adapter;  

		public int getItemCount() {
			return adapter == null ? 0 :adapter.getCount();
		}

		public int getViewTypeCount() {
			return adapter == null ? 0 : adapter.getViewTypeCount();
		}

		public BaseSectionAdapter getAdapter() {
			return adapter;
		}

		Section(String caption, BaseSectionAdapter adapter) {

            this.caption = caption;
            this.adapter = adapter;
        }
    }
    
    
}
