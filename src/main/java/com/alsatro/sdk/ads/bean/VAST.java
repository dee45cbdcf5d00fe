/*
 * Holds a VAST document as a plain data tree: VAST holds Ads, each Ad has an optional InLine, and
 * each of that InLine's Creatives may carry a Linear video and CompanionAds. Every list field is
 * final and created empty, so list getters never return null. Single child nodes such as inLine,
 * creatives, linear, companionAds, trackingEvents and videoClicks stay null when absent, so
 * callers must check them, as MultiCreativeMaterial does. Getters return the live lists, so adding
 * to a returned list changes the model.
 */
package com.alsatro.sdk.ads.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * VAST 文档模型：只保留 SDK 用到的节点（InLine 广告、线性视频、伴随广告、追踪事件、验证脚本）。
 * 由 VastLoader 解析 adm 填充。
 */
public class VAST {
    public String version;
    /**
     * Never null; an empty list means no ads were added.
     */
    public final List<Ad> adList = new ArrayList<>();

    public List<Ad> getAdList() {
        return adList;
    }

    public static class Ad {
        public String id;
        /**
         * Null when the ad has no InLine, and getInLine returns it as is.
         */
        public InLine inLine;

        public InLine getInLine() {
            return inLine;
        }

        public static class InLine {
            public String adTitle;
            public String description;
            /**
             * Impression URLs; the list may be empty but is never null.
             */
            public final List<String> impList = new ArrayList<>();
            /**
             * Null when the InLine has no Creatives, which is why MultiCreativeMaterial's endCard
             * checks it before iterating.
             */
            public Creatives creatives;
            /** AdVerifications/Verification 节点，OM 验证脚本 */
            public final List<Verification> verificationList = new ArrayList<>();

            public String getAdTitle() {
                return adTitle;
            }

            public String getDescription() {
                return description;
            }

            public List<String> getImpList() {
                return impList;
            }

            public Creatives getCreatives() {
                return creatives;
            }

            public List<Verification> getVerificationList() {
                return verificationList;
            }

            public static class Verification {
                /**
                 * The three strings are stored as they are, stay null unless set, and nothing here
                 * parses them.
                 */
                public String vendor;
                public String javaScriptResource;
                public String verificationParameters;
            }

            public static class Creatives {
                public final List<Creative> creativeList = new ArrayList<>();

                public List<Creative> getCreativeList() {
                    return creativeList;
                }

                public static class Creative {
                    /**
                     * A creative may carry a Linear, CompanionAds, both or neither, and each is
                     * null when absent.
                     */
                    public Linear linear;
                    public CompanionAds companionAds;

                    public Linear getLinear() {
                        return linear;
                    }

                    public CompanionAds getCompanionAds() {
                        return companionAds;
                    }

                    public static class Linear {
                        /** HH:MM:SS(.mmm) */
                        public String duration;
                        /**
                         * Null when there is no TrackingEvents node; MultiCreativeMaterial's
                         * trackingList then returns null rather than an empty list.
                         */
                        public TrackingEvents trackingEvents;
                        public VideoClicks videoClicks;
                        /**
                         * Candidate media files; nothing in this class chooses one among them.
                         */
                        public final List<MediaFile> mediaFileList = new ArrayList<>();

                        public String getDuration() {
                            return duration;
                        }

                        public TrackingEvents getTrackingEvents() {
                            return trackingEvents;
                        }

                        public VideoClicks getVideoClicks() {
                            return videoClicks;
                        }

                        public List<MediaFile> getMediaFileList() {
                            return mediaFileList;
                        }

                        /**
                         * TrackingEvents is declared twice, here under Linear and again under
                         * Companion, as separate types of the same shape, so a value of one cannot
                         * be assigned to the other.
                         */
                        public static class TrackingEvents {
                            public final List<Tracking> trackingList = new ArrayList<>();

                            public List<Tracking> getTrackingList() {
                                return trackingList;
                            }

                            public static class Tracking {
                                /**
                                 * Following VAST, event holds the trigger name, such as start or
                                 * complete, and url holds the address to call for it.
                                 */
                                public String event;
                                public String url;

                                public String getEvent() {
                                    return event;
                                }

                                public String getUrl() {
                                    return url;
                                }
                            }
                        }

                        public static class VideoClicks {
                            public String clickThrough;
                            /**
                             * Several click trackers may be listed, while clickThrough holds the
                             * single landing address.
                             */
                            public final List<String> clickTrackingList = new ArrayList<>();

                            public String getClickThrough() {
                                return clickThrough;
                            }

                            public List<String> getClickTrackingList() {
                                return clickTrackingList;
                            }
                        }

                        public static class MediaFile {
                            public String type;
                            /**
                             * Width and height are ints and read 0 when unset, which looks the
                             * same as an explicit 0.
                             */
                            public int width;
                            public int height;
                            public String url;
                        }
                    }

                    public static class CompanionAds {
                        /**
                         * MultiCreativeMaterial takes element 0 of the first non-empty list as the
                         * end card, so the order here decides which companion is used.
                         */
                        public final List<Companion> companionList = new ArrayList<>();

                        public List<Companion> getCompanionList() {
                            return companionList;
                        }

                        public static class Companion {
                            public int width;
                            public int height;
                            /**
                             * Static and HTML resources are separate fields; either or both may be
                             * set, and nothing here chooses between them.
                             */
                            public String staticResource;
                            public String htmlResource;
                            public String companionClickThrough;
                            /**
                             * A single string, unlike Linear's clickTrackingList, so only one
                             * companion click tracker fits.
                             */
                            public String companionClickTracking;
                            public TrackingEvents trackingEvents;

                            public String getStaticResource() {
                                return staticResource;
                            }

                            public String getHtmlResource() {
                                return htmlResource;
                            }

                            public String getCompanionClickThrough() {
                                return companionClickThrough;
                            }

                            public String getCompanionClickTracking() {
                                return companionClickTracking;
                            }

                            public TrackingEvents getTrackingEvents() {
                                return trackingEvents;
                            }

                            public static class TrackingEvents {
                                public final List<Tracking> trackingList = new ArrayList<>();

                                public List<Tracking> getTrackingList() {
                                    return trackingList;
                                }

                                public static class Tracking {
                                    public String event;
                                    public String url;

                                    public String getEvent() {
                                        return event;
                                    }

                                    public String getUrl() {
                                        return url;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
