/*
 * Describes an image by source, description, pixel size and an optional frame, and serializes it
 * through the nested Parcelable wrapper. writeToParcel writes src, width, height and description,
 * then the frame wrapped as a value, and the Parcel constructor reads the same fields in the same
 * order, so editing one side requires editing the other. The frame travels as a FrameVOParcelable,
 * which is why its rules on null frames carry over here.
 */
package com.brisanor.android.cmn.models.publication;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.parsers.IEntry;

public class ImageVO implements IEntry{

    public String src;
    public String description;
    public int width,height;
    public FrameVO frameVO;

    public ImageVO(String src, int width, int height, String description, FrameVO frameVO) {
        super();
        this.src = src;
        this.width = width;
        this.height = height;
        this.frameVO = frameVO;
        this.description = description;
    }

    public FrameVO getFrameVO() {
        return this.frameVO;
    }

    public static class ImageVOParcelable implements Parcelable {
        public ImageVO getData() {
            return mData;
        }
        private ImageVO mData;
        public ImageVOParcelable(ImageVO data){
            this.mData = data;
        }
        public ImageVOParcelable(Parcel source) {
            String src = source.readString();
            int width = source.readInt();
            int height = source.readInt();
            String description = source.readString();
            FrameVO frameVO = null;
            // The wrapper's class loader is passed so readValue can rebuild the nested Parcelable.
            Object parcelableObj = source.readValue(FrameVO.FrameVOParcelable.class.getClassLoader());
            // Anything other than a FrameVOParcelable leaves the frame null.
            if (parcelableObj != null && parcelableObj instanceof FrameVO.FrameVOParcelable){
                frameVO = ((FrameVO.FrameVOParcelable)parcelableObj).getData();
            }
            mData = new ImageVO(src, width, height, description, frameVO);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // mData must be non-null here, because there is no null guard on it in this method.
            dest.writeString(mData.src);
            dest.writeInt(mData.width);
            dest.writeInt(mData.height);
            dest.writeString(mData.description);
            // A wrapper is written even when frameVO is null, and it writes zeros, so a null frame
            // comes back as a 0,0,0,0 frame rather than null.
            dest.writeValue(new FrameVO.FrameVOParcelable(mData.frameVO));
        }
        public static final Parcelable.Creator<ImageVOParcelable> CREATOR
                = new Parcelable.Creator<ImageVOParcelable>() {
            public ImageVOParcelable createFromParcel(Parcel in) {
                return new ImageVOParcelable(in);
            }
            public ImageVOParcelable[] newArray(int size) {
                return new ImageVOParcelable[size];
            }
        };
    }


}
