/*
 * Holds a gallery page element, made up of a direction string, a stage flag, a frame and an image
 * list, together with a Parcelable wrapper that flattens it into a Parcel and rebuilds it. The
 * wrapper writes the base fields, a three-entry flag array, the direction, the image count, an
 * array of ImageVO wrappers and the frame. Its Parcel constructor reads that same sequence back.
 * clone returns a new instance that shares the frame and the image list with the original.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

public class GalleryVO extends PageElementVO implements IEntry {

    public static class GalleryParcelable implements Parcelable {
        private GalleryVO mData;

        public GalleryVO getData() {
            return this.mData;
        }

        public GalleryParcelable(GalleryVO data) {
            mData = data;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: uid, id, zOrder, title,
         * three flags, direction, image count, image array, frame. Changing one side without the
         * other misreads the parcel.
         */
        public GalleryParcelable(Parcel p) {
            int uid = p.readInt();
            int id = p.readInt();
            int zOrder = p.readInt();
            String title = p.readString();

            boolean[] flags = new boolean[3];
            // readBooleanArray needs the written array length to equal flags.length, so this 3
            // must stay in step with the three entries of flagsToWrite.
            p.readBooleanArray(flags);
            boolean icon = flags[0];
            boolean interactive = flags[1];
            boolean onStage = flags[2];

            mData = new GalleryVO(uid, id, zOrder, title, icon, interactive);
            mData.onStage = onStage;
            mData.direction = p.readString();

            int imagesLength = p.readInt();
            // Each entry is cast back to ImageVOParcelable, so the writer must have stored ImageVO
            // wrappers. The class loader lets the Parcel find that type.
            Parcelable[] parcelableImages = p.readParcelableArray(ImageVO.ImageVOParcelable.class.getClassLoader());
            ArrayList<ImageVO> images = new ArrayList<ImageVO>();
            for (Parcelable o: parcelableImages) {
                ImageVO.ImageVOParcelable parcelableImage = (ImageVO.ImageVOParcelable) o;
                ImageVO imageVO = parcelableImage.getData();
                images.add(imageVO);
            }

            mData.images = images;
            // readValue returns the FrameVOParcelable written by writeValue, and getData unwraps
            // it, so frameVO becomes the frame carried inside that wrapper.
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

            // The order here fixes the read indices: icon is 0, interactive is 1 and onStage is 2.
            boolean[] flagsToWrite = {mData.icon, mData.interactive, mData.onStage};
            dest.writeBooleanArray(flagsToWrite);
            dest.writeString(mData.direction);

            // images must be set before writing because size() is called on it. Each element is
            // wrapped into a fixed-size array; for example, a list of 4 images fills slots 0 to 3.
            int imagesLength = mData.images.size();
            int index = 0;
            ImageVO.ImageVOParcelable[] parcelableImages = new ImageVO.ImageVOParcelable[imagesLength];
            for (ImageVO imageVO: mData.images) {
                parcelableImages[index] = new ImageVO.ImageVOParcelable(imageVO);
                index++;
            }

            // The count is written before the array to match the read side, which reads an int and
            // then the array.
            dest.writeInt(imagesLength);
            dest.writeParcelableArray(parcelableImages, flags);
            dest.writeValue(new FrameVO.FrameVOParcelable(mData.frameVO));
        }

        public static final Creator<GalleryParcelable> CREATOR = new Creator<GalleryParcelable>()
        {
            @Override
            public GalleryParcelable createFromParcel(Parcel p)
            {
                return new GalleryParcelable(p);
            }

            @Override
            public GalleryParcelable[] newArray(int size)
            {
                return new GalleryParcelable[size];
            }
        };
    }

    public String direction;
    public boolean onStage;
    public FrameVO frameVO;
    public ArrayList<ImageVO> images;

    //----------------------------------
    //  Public Methods
    //----------------------------------

    public GalleryVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    /**
     * This is a shallow copy: the new element shares the same FrameVO and ArrayList, so adding or
     * removing images through one instance is seen through the other.
     */
    @Override
    public GalleryVO clone() {
        GalleryVO galleryVO = new GalleryVO(this.uid, this.id, this.zOrder,this.title, this.icon, this.interactive);
        galleryVO.direction = this.direction;
        galleryVO.onStage = this.onStage;
        galleryVO.frameVO = this.frameVO;
        galleryVO.images = this.images;

        return galleryVO;
    }

    //----------------------------------
    //  PageElementVO Overrides
    //----------------------------------
    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }
}
