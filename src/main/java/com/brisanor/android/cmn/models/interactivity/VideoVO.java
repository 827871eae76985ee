/*
 * Holds a video page element's source name, playback flags, stage flag and frame, together with a
 * Parcelable wrapper that writes and reads them in one order: base fields, a seven-entry flag
 * array, the source string and the frame. clone returns a copy that shares the frame, and equals
 * compares uid only.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;

public class VideoVO extends PageElementVO implements IEntry {

    //----------------------------------
    //  Inner classes
    //----------------------------------

    public static class VideoVOParcelable implements Parcelable {
        private VideoVO mData;

        public VideoVO getData() {
            return this.mData;
        }

        public VideoVOParcelable(VideoVO data) {
            mData = data;
        }

        /**
         * Fields are read in the order writeToParcel writes them. The flag indices here must match
         * the numbered positions in flagsToWrite.
         */
        public VideoVOParcelable(Parcel p) {

            int uid = p.readInt();
            int id = p.readInt();
            int zOrder = p.readInt();
            String title = p.readString();

            // readBooleanArray needs a seven-slot array to match the written length, so adding a
            // flag means growing both arrays together.
            boolean[] flags = new boolean[7];
            p.readBooleanArray(flags);

            boolean icon = flags[0];
            boolean interactive = flags[1];
            boolean onStage = flags[2];

            mData  = new VideoVO(uid, id, zOrder, title, icon, interactive);
            mData.onStage = onStage;

            boolean external = flags[3];
            boolean loop = flags[4];
            boolean autoplay = flags[5];
            boolean exclusivePlayback = flags[6];

            mData.external = external;
            mData.loop = loop;
            mData.autoplay = autoplay;
            mData.exclusivePlayback = exclusivePlayback;

            // src comes after the flag array and before the frame, matching the write order.
            mData.src = p.readString();

            // The frame arrives as a FrameVOParcelable through readValue, and getData unwraps it
            // into frameVO.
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

            boolean[] flagsToWrite = {
                mData.icon, // 0
                mData.interactive, // 1
                mData.onStage, // 2
                mData.external, // 3
                mData.loop, // 4
                mData.autoplay, // 5
                mData.exclusivePlayback // 6
            };

            dest.writeBooleanArray(flagsToWrite);
            dest.writeString(mData.src);
            // The frame is written last, so any new field must be placed in the same position on
            // both the write and the read side.
            dest.writeValue(new FrameVO.FrameVOParcelable(mData.frameVO));
        }

        public static final Creator<VideoVOParcelable> CREATOR = new Creator<VideoVOParcelable>()
        {
            @Override
            public VideoVOParcelable createFromParcel(Parcel p)
            {
                return new VideoVOParcelable(p);
            }

            @Override
            public VideoVOParcelable[] newArray(int size)
            {
                return new VideoVOParcelable[size];
            }
        };
    }


    //----------------------------------
    //  Model/Data Settings
    //----------------------------------

    //true indicates that the media file resides externally
    public boolean external;

    //indicates whether the video should loop or not
    public boolean loop;

    //indicates whether the video auto plays
    public boolean autoplay;

    /**
     * This flag is copied by clone and parcelled at flag index 6, like the other playback flags.
     */
    public boolean exclusivePlayback;

    //indicates whether the video is placed on layout
    public boolean onStage;


    //string value that indicates the name of the resource to render
    public String src;

    public FrameVO frameVO;

    //----------------------------------
    //  Public Methods
    //----------------------------------

    public VideoVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    //----------------------------------
    //  PageElementVO Overrides
    //----------------------------------
    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }

    @Override
    public VideoVO clone() {

        // Every field is copied, but frameVO is shared with the original, not duplicated.
        VideoVO videoVO = new VideoVO(this.uid, this.id, this.zOrder, this.title, this.icon, this.interactive);
        videoVO.src = this.src;
        videoVO.external = this.external;
        videoVO.loop = this.loop;
        videoVO.autoplay = this.autoplay;
        videoVO.exclusivePlayback = this.exclusivePlayback;
        videoVO.onStage = this.onStage;
        videoVO.frameVO = this.frameVO;

        return videoVO;
    }

    @Override
    public boolean equals(Object obj) {

        // A null obj fails the instanceof test and so gives false. Otherwise only uid is compared.
        if (!(obj instanceof VideoVO))
            return false;
        else
            return ((VideoVO)obj).uid == this.uid;
    }
}
