/*
 * Abstract base for controllers that keep one current TriangleEntry, set with setEntry and read
 * with getEntry. The entry kinds are inner classes of the controller. Each entry carries a view
 * and a label fixed at construction, plus data, extra, tag and a selected flag that callers may
 * change freely. Subclasses supply update and render; setLabel is a no-op unless overridden.
 */
package org.dradenor.common.triangle;

import android.view.View;

public abstract class TriangleController {

    /**
     * Stores the entry without checks; getEntry returns null until this has been called.
     */
    public void setEntry(TriangleEntry entry) {
        this.entry = entry;
    }

    public abstract void update(View view, boolean selectLabel);

    public abstract void render(TriangleEntry entry);
    public void setLabel(String label){
    }

    private TriangleEntry entry;

    public class LabelEntry extends TriangleEntry {

        public LabelEntry(View view, String label) {
            super(view, label);
        }
    }

    public class ImageEntry extends TriangleEntry {

        public ImageEntry(View view, String label) {
            super(view, label);
        }
    }

    /**
     * Has no view of its own. The label and the two image entries are kept as given.
     */
    public class PairEntry extends TriangleEntry {

        private ImageEntry first;
        private ImageEntry second;

        public PairEntry(ImageEntry first, ImageEntry second, String label) {
            super(null, label);
            this.first = first;
            this.second = second;
        }

        public ImageEntry getFirst() {
            return first;
        }

        public ImageEntry getSecond() {
            return second;
        }
    }

    public class ButtonEntry extends TriangleEntry {
        public ButtonEntry(View view, String label) {
            super(view, label);
        }
    }

    public class TextEntry extends TriangleEntry {
        public TextEntry(View view, String label) {
            super(view, label);
        }
    }

    public TriangleEntry getEntry(){
        return entry;
    }

    /**
     * Entry types are inner, non-static classes, so each must be created through a controller
     * instance, e.g. controller.new TextEntry(view, label).
     */
    public abstract class TriangleEntry {
        private View view;
        private String label;
        private Object extra;
        private boolean selected = false;
        private Object data;

        /**
         * Selected starts false, and data, extra and tag start null until their setters run.
         */
        public TriangleEntry(View view, String label) {
            this.view = view;
            this.label = label;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public String getLabel() {
            return label;
        }

        private Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public View getView() {
            return view;
        }

        public boolean isSelected() {
            return selected;
        }
    }

}
