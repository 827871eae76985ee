/*
 * Holds an integer rectangle as origin plus size, converts it to an Android Rect, and carries it
 * across a Parcel through the nested wrapper. The wrapper writes four ints in x, y, width, height
 * order, and its Parcel constructor reads them back in that same order, so the two sides must
 * change together.
 */
package com.brisanor.android.cmn.models.publication;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.parsers.IEntry;

public class FrameVO implements IEntry {

    public int x,y,width,height;

    public FrameVO(int x, int y, int width, int height) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Size becomes edges: right = x + width and bottom = y + height, so x=10, y=20, width=100,
     * height=50 gives Rect(10, 20, 110, 70).
     */
    public Rect toRect() {
        return new Rect(this.x,this.y,this.x+this.width,this.y+this.height);
    }

    /**
     * Returns the instance itself, matching the getFrameVO accessor that ImageVO and PageVO also
     * expose.
     */
    public FrameVO getFrameVO() {
        return this;
    }


    public static class FrameVOParcelable implements Parcelable {
        public FrameVO getData() {
            return mData;
        }
        private FrameVO mData;
        public FrameVOParcelable(FrameVO data){
            this.mData = data;
        }
        public FrameVOParcelable(Parcel source) {
            // Java evaluates arguments left to right, so the four reads fill x, y, width, height
            // in the order they were written.
            mData = new FrameVO(source.readInt(),source.readInt(),source.readInt(),source.readInt());
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null frame is written as four zeros, so it reads back as a zero-sized frame at the
            // origin, not as null.
            dest.writeInt(mData != null ? mData.x : 0);
            dest.writeInt(mData != null ? mData.y : 0);
            dest.writeInt(mData != null ? mData.width : 0);
            dest.writeInt(mData != null ? mData.height : 0);
        }
        public static final Parcelable.Creator<FrameVOParcelable> CREATOR
                = new Parcelable.Creator<FrameVOParcelable>() {
            public FrameVOParcelable createFromParcel(Parcel in) {
                return new FrameVOParcelable(in);
            }
            public FrameVOParcelable[] newArray(int size) {
                return new FrameVOParcelable[size];
            }
        };
    }
}
