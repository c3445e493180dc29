/*
 * Mutable holder that pairs a list of ChannelUrl entries with a share image, a video type and
 * cnl_id, which defaults to -1.
 */
package galmevel.extend;

import galmevel.base.ChannelUrl;

import java.util.ArrayList;

public class ChannelUrls {
    public ArrayList<ChannelUrl> urls = new ArrayList<ChannelUrl>();
    public String share_image = null;
    public String video_type; // 类型
    public int cnl_id = -1; // 该URL对应的id
}
