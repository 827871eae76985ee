/*
 * Holds an image-sequence page element, made up of images, a direction, a frame, a start index and
 * the continuous, accelerometer and stage flags. A Parcelable wrapper writes and reads these in
 * one fixed order: base fields, a five-entry flag array, the initial index, the direction, the
 * image count, an array of ImageVO wrappers and the frame. clone gives a shallow copy, and equals
 * treats two sequences as equal when their uid values match.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

public class ImageSequenceVO extends PageElementVO implements IEntry {

    public static class ImageSequenceVOParcelable implements Parcelable {

        private ImageSequenceVO mData;

        public ImageSequenceVO getData() {
            return this.mData;
        }

        public ImageSequenceVOParcelable(ImageSequenceVO data) {
            mData = data;
        }

        /**
         * This must mirror writeToParcel field for field. Changing the order or the number of
         * flags on one side only makes reads return the wrong fields or fail.
         */
        public ImageSequenceVOParcelable(Parcel p) {

            int uid = p.readInt();
            int id = p.readInt();
            int zOrder = p.readInt();
            String title = p.readString();

            // The five slots must match the five flags written. Indices 0 to 2 are the base flags,
            // and 3 and 4 are continuous and accelerometerEnabled.
            boolean[] flags = new boolean[5];
            p.readBooleanArray(flags);

            boolean icon = flags[0];
            boolean interactive = flags[1];
            boolean onStage = flags[2];

            mData  = new ImageSequenceVO(uid, id, zOrder, title, icon, interactive);
            mData.onStage = onStage;


            boolean continuous = flags[3];
            boolean accelerometerEnabled = flags[4];

            mData.continuous = continuous;
            mData.accelerometerEnabled = accelerometerEnabled;

            // initialIndex is read before direction because writeToParcel writes it first.
            mData.initialIndex = p.readInt();
            mData.direction = p.readString();

            int number_of_images = p.readInt();
            // Each element is cast back to ImageVOParcelable, so the array must have been written
            // from ImageVO wrappers, which the class loader lets the Parcel find.
            Parcelable[] parcelableImages = p.readParcelableArray(ImageVO.ImageVOParcelable.class.getClassLoader());
            ArrayList<ImageVO> images = new ArrayList<ImageVO>();

            for (Parcelable o: parcelableImages) {
                ImageVO.ImageVOParcelable parcelableImage = (ImageVO.ImageVOParcelable) o;
                ImageVO imageVO = parcelableImage.getData();
                images.add(imageVO);
            }

            mData.images = images;
            // The frame travels as a wrapper through writeValue and readValue, and getData unwraps
            // it into frameVO.
            FrameVO.FrameVOParcelable parcelableFrame = (FrameVO.FrameVOParcelable) p.readValue(FrameVO.FrameVOParcelable.class.getClassLoader());
            mData.frameVO = parcelableFrame.getData();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mData.uid);
            dest.writeInt(mData.id);
            dest.writeInt(mData.zOrder);
            dest.writeString(mData.title);

            // The position of each flag in this array is the index the reader uses.
            boolean[] flagsToWrite = { mData.icon, mData.interactive, mData.onStage, mData.continuous, mData.accelerometerEnabled };
            dest.writeBooleanArray(flagsToWrite);

            dest.writeInt(mData.initialIndex);
            dest.writeString(mData.direction);

            // The count written equals the array length. For an empty list a zero-length array is
            // written, and the reader then builds an empty list.
            int number_of_images = mData.images.size();
            int index = 0;
            ImageVO.ImageVOParcelable[] parcelableImages = new ImageVO.ImageVOParcelable[number_of_images];
            for (ImageVO imageVO: mData.images) {
                parcelableImages[index] = new ImageVO.ImageVOParcelable(imageVO);
                index++;
            }

            dest.writeInt(number_of_images);
            dest.writeParcelableArray(parcelableImages, flags);
            dest.writeValue(new FrameVO.FrameVOParcelable(mData.frameVO));

        }

        public static final Creator<ImageSequenceVOParcelable> CREATOR = new Creator<ImageSequenceVOParcelable>()
        {
            @Override
            public ImageSequenceVOParcelable createFromParcel(Parcel p)
            {
                return new ImageSequenceVOParcelable(p);
            }

            @Override
            public ImageSequenceVOParcelable[] newArray(int size)
            {
                return new ImageSequenceVOParcelable[size];
            }
        };
    }

    //----------------------------------
    //  Containment
    //----------------------------------

    public ArrayList<ImageVO> images;

    //----------------------------------
    //  Member Variables and Settings
    //----------------------------------
    public String direction;

    public FrameVO frameVO;
    public boolean accelerometerEnabled;
    public boolean continuous;
    public int initialIndex;
    public boolean onStage;

    public ImageSequenceVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    @Override
    public ImageSequenceVO clone() {

        // frameVO and images are shared with the original, not duplicated.
        ImageSequenceVO sequenceVO = new ImageSequenceVO(this.uid, this.id, this.zOrder, this.title, this.icon, this.interactive);
        sequenceVO.onStage = this.onStage;
        sequenceVO.continuous = this.continuous;
        sequenceVO.initialIndex = this.initialIndex;
        sequenceVO.direction = this.direction;
        sequenceVO.accelerometerEnabled = this.accelerometerEnabled;
        sequenceVO.frameVO = this.frameVO;
        sequenceVO.images = this.images;

        return sequenceVO;
    }


    //----------------------------------
    //  PageElementVO Overrides
    //----------------------------------
    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on uid, so two sequences with different images or flags but the
        // same uid are equal.
        if (obj == null) return false;
        if (!(obj instanceof ImageSequenceVO)) return false;
        else return ((ImageSequenceVO) obj).uid == this.uid;
    }
}
