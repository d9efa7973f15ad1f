/*
 * Loads one church's information XML through the shared loader and rewrites the given Church
 * object from it, as a task an executor can run. call() notes the old photos timestamp, runs
 * decodeChurch, and if that timestamp moved forward it invalidates and preloads the images.
 * decodeChurch fetches the XML, checks its id and update date, saves the current areas by id,
 * resets the church, then walks the root's child elements by tag name and fills fields. Areas
 * listed under the options element go through addAreaToChurch, which reuses a saved area when its
 * id and type still match. On a full load, further decoders for linked feeds are submitted to the
 * same executor and fill the same Church object.
 */
package com.vallenor.library.repository.church;

import android.util.Base64;
import android.util.Log;

import com.vallenor.library.ChurchAreaBuilder;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Service;
import com.vallenor.library.repository.IOUtils;
import com.vallenor.library.util.ColorUtil;
import com.vallenor.library.util.ISO8601DateParser;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as a Callable so an ExecutorService can schedule it. The result is the same Church instance
 * given to the constructor, or null when decoding failed.
 */
public class ChurchDecoder implements Callable<Church> {
    /**
     * While this is false, the two debug outputs in decodeChurch are skipped.
     */
    private static final boolean DEBUG = false;

    private final String TAG = ChurchDecoder.class.getSimpleName();
    /**
     * Application singleton, read at construction time. It supplies config, settings and helper
     * utilities.
     */
    private final LibApplication mContext;
    /**
     * Builds new area objects, checks whether reused ones are still valid, and attaches them to
     * the church.
     */
    private final ChurchAreaBuilder areaBuilder;

    private final IOUtils loader;
    /**
     * Executor shared with the follow-up decoders this class submits, so they run alongside or
     * after it.
     */
    private final ExecutorService xs;
    private final Church church;
    /**
     * Decides which content the loader may return. With NEW_CONTENT_ONLY, an unchanged church also
     * makes decodeChurch throw NoNewContentException.
     */
    private final IOUtils.SOURCE source;
    /**
     * Level the church must reach. It sets the fetch source, whether an unchanged church is
     * skipped, and whether follow-up decoders start.
     */
    private final Church.LOAD_LEVEL requiredLoadLevel;

    /**
     * LibApplication.getInstance() is called here, so the application must already be initialised
     * when a decoder is created.
     */
    public ChurchDecoder(IOUtils loader, ExecutorService xs, Church church, IOUtils.SOURCE source, Church.LOAD_LEVEL requiredLoadLevel) {
        mContext = LibApplication.getInstance();
        areaBuilder = mContext.getChurchAreaBuilder();
        this.loader = loader;
        this.xs = xs;
        this.church = church;
        this.source = source;
        this.requiredLoadLevel = requiredLoadLevel;
    }

    @Override
    public Church call() {
        // Built before the try block so both catch paths can log which URL failed.
        String churchUrl = mContext.getConfig().getChurchInfoUrl(church.getId());
        try {
            // Captured before decoding, because decodeChurch overwrites the church's photos
            // timestamp.
            Date orgUpdate = church.getLastPhotosUpdate();

            decodeChurch(xs, church, churchUrl);

            // Images are only reloaded when both dates exist and the old one is earlier. A first
            // load with no old date never triggers it, and an unchanged date leaves the images as
            // they are.
            if (orgUpdate != null && church.getLastPhotosUpdate() != null && orgUpdate.before(church.getLastPhotosUpdate())) {
                church.invalidateImages();
                church.preloadImages();
            }
            return church;

        } catch (IOUtils.NoNewContentException th) {
            // Rethrown so the caller can tell "nothing changed" apart from a failure. Any other
            // exception is logged and ends in a null result.
            throw th;
        } catch (Exception e) {
            Log.w(TAG, "ChurchDecoder.run() EXCEPTION loading " + churchUrl);
            e.printStackTrace();
            Stats.logError("ChurchLoad", "", e);
        }
        // Null is returned only when an exception other than NoNewContentException was caught.
        return null;
    }

    /**
     * Walks the "a" elements in document order. oldAreas holds the areas the church had before
     * reset(), keyed by id, and each reused entry is removed from it.
     */
    private void addAreaToChurch(Church church, Map<String, AbstractArea> oldAreas, NodeList areas) {
        for (int i = 0; i < areas.getLength(); i++) {
            Element aElement = (Element) areas.item(i);
            String androidValue = aElement.getAttribute("android");
            // An absent android attribute gives an empty string and counts as blank, so the area
            // is kept. Only a non-blank value other than "true", such as "false", skips the
            // element.
            if (!StringUtils.isBlank(androidValue) && !"true".equals(androidValue)) {
                continue;
            }
            String areaType = aElement.getAttribute("type");
            String areaId = aElement.getAttribute("id");

            AbstractArea area = oldAreas.get(areaId);
            // A matching id with a different type, that is not one of the area's aliases either, is
            // not reused, and the old entry stays in oldAreas.
            if(area != null && (area.getType().equals(areaType) || Arrays.asList(area.getAreaTypeAlias()).contains(areaType))) {
                //there is old area with the same ID => check validity and use it
                oldAreas.remove(area.getId());
                // A matched area the builder rejects is dropped, and a fresh one is built below
                // instead.
                if(!areaBuilder.isValidArea(church, area)) {
                    area = null;
                }
            } else {
                area = null;
            }

            // Used both when nothing matched and when the reused area was invalid. buildArea may
            // return null, which the next check handles by skipping the element.
            if (area == null) {
                area = areaBuilder.buildArea(church, areaType, areaId, aElement);
            }
            if (area != null) {
                // Reused areas also reread their XML here, so they take the current values while
                // keeping their object identity.
                area.initFromXML(aElement);
                // i counts every "a" element, including skipped ones. If element 0 is skipped, the
                // first area added gets index 1.
                area.setOriginalIndex(i);
                areaBuilder.addAreaToChurch(church, area);
            }
        }
    }

    /**
     * Fills the church in place and sets its load level at the end. Failures after reset() drop
     * the level to NOT_LOADED and are rethrown wrapped.
     */
    private void decodeChurch(ExecutorService xs, Church church, String url) {
        boolean reset = false;
        try {
            // If the church's level ordinal is below the required one and the source is
            // NEW_CONTENT_ONLY, LATEST_CONTENT is requested instead. An upgrade to a higher level
            // is then not blocked because the server has nothing newer.
            Element xChurch = loader.getXMLContent(url,
                    requiredLoadLevel.ordinal() > church.getLoadLevel().ordinal() && source == IOUtils.SOURCE.NEW_CONTENT_ONLY ?
                            IOUtils.SOURCE.LATEST_CONTENT : source);
            // With no XML, the method returns and the church keeps all its current data and level.
            if (xChurch == null) return;

            String churchId = XMLUtils.getFromXML(xChurch.getAttribute("id"));
            // A document for another church is ignored without touching this church.
            if (!church.getId().equals(churchId)) {
                if (DEBUG) new Exception("churchId doesn't match - " + churchId + " vs " + church.getId()).printStackTrace();
                return;
            }

            Date updated = ISO8601DateParser.parse(XMLUtils.getFromXML(xChurch.getAttribute("updated").trim()));
            // Decoding stops only when the church already has the required level and its stored
            // date is not before the XML's. With equal dates at a sufficient level the XML is
            // skipped; at a lower level it is decoded even when it is not newer.
            if (church.getLoadLevel().ordinal() >= requiredLoadLevel.ordinal() && church.getUpdated() != null
                    && !church.getUpdated().before(updated)) {
                if (DEBUG) Log.w(TAG, "church XML is not newer: " + church.getId());
                // For other sources an unchanged church just returns, and call() still returns it
                // normally.
                if (source == IOUtils.SOURCE.NEW_CONTENT_ONLY) throw new IOUtils.NoNewContentException();
                return;
            }

            //I need to prepare map for areas
            Map<String, AbstractArea> oldAreas = new HashMap<>();
            // Taken before reset() so existing area objects can be matched by id and reused. If
            // two areas share an id, the later one wins in the map.
            for (AbstractArea area : church.getAreas()) {
                oldAreas.put(area.getId(), area);
            }

            church.reset();
            // Tells the catch block that the church has already been cleared, so a failure must
            // also clear its load level.
            reset = true;

            String organizationId = XMLUtils.getFromXML(xChurch.getAttribute("organizationId"));
            church.setOrganizationId(organizationId);

            String locationId = XMLUtils.getFromXML(xChurch.getAttribute("locationId"));
            church.setLocationId(locationId);
            church.setUpdated(updated);

            // getElementsByTagName searches all descendants. Exactly one match is parsed; none or
            // several leave the date null.
            NodeList updateElem = xChurch.getElementsByTagName("lastPhotosUpdate");
            church.setLastPhotosUpdate(
                    updateElem.getLength() == 1 ? ISO8601DateParser.parse(updateElem.item(0).getTextContent().trim()) : null);

            // These URLs are gathered during the loop and used after it, once all fields are
            // filled, and only on a full load.
            String slideOutMenuURL = null;
            String notificationGroupsURL = null;
            String appFeedsURL = null;

            // Only direct children of the root are read. Text and whitespace nodes are skipped by
            // the type check.
            NodeList elements = xChurch.getChildNodes();
            for (int i = 0; i < elements.getLength(); i++) {
                Node node = elements.item(i);
                if (node.getNodeType() != Element.ELEMENT_NODE) continue;

                Element elem = (Element) node;
                NodeList churchElems;
                switch (elem.getTagName()) {
                    case "name":
                        church.setName(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    // Recognised but deliberately ignored.
                    case "isOnline":
                        break;
                    // Reads the direct child elements of contact. Tags not listed below are
                    // ignored.
                    case "contact":
                        churchElems = elem.getChildNodes();
                        for (int j = 0; j < churchElems.getLength(); j++) {
                            Node n = churchElems.item(j);
                            if (n.getNodeType() != Element.ELEMENT_NODE) continue;

                            Element e = (Element) n;
                            switch (e.getTagName()) {
                                case "address1":
                                    church.setAddress1(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "address2":
                                    church.setAddress2(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "postal":
                                    church.setPostalCode(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "city":
                                    church.setCity(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "state":
                                    church.setState(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "country":
                                    church.setCountry(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "phone":
                                    church.setPhone(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "email":
                                    church.setEmail(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "appSupportEmail":
                                    church.setAppSupportEmail(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                                case "appWebsiteUrl":
                                    church.setAppWebsiteUrl(XMLUtils.getFromXML(e.getTextContent()).trim());
                                    break;
                            }
                        }
                        break;
                    case "latitude":
                        church.setLatitude(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "longitude":
                        church.setLongitude(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "noPhysicalAddress":
                        // Boolean.parseBoolean gives true only for "true" in any letter case. The
                        // text is not trimmed, so surrounding whitespace yields false.
                        church.setNoPhysicalAddress(Boolean.parseBoolean(elem.getTextContent()));
                        break;
                    case "website":
                        // A blank value leaves the field as reset() left it.
                        if (StringUtils.isNotBlank(elem.getTextContent()))
                            church.setWebsite(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "appDownloadLink":
                        if (StringUtils.isNotBlank(elem.getTextContent()))
                            church.setAppDownloadLink(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "facebookUserName":
                        church.setFacebookUser(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "twitterScreenName":
                        church.setTwitterUser(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "youTubeUserName":
                        church.setYouTubeUser(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "denomination":
                        church.setDenomination(XMLUtils.getFromXML(elem.getTextContent()).trim());
                        break;
                    case "appImages":
                        // img elements are found at any depth. Each url attribute is resolved
                        // through loader.getImageURL with the church id. Unknown types are
                        // ignored, and a repeated type overwrites the earlier URL.
                        NodeList appImgs = elem.getElementsByTagName("img");
                        String imgURL;
                        for (int img = 0; img < appImgs.getLength(); img++) {
                            Node imgNode = appImgs.item(img);
                            if (imgNode.getNodeType() != Node.ELEMENT_NODE) continue;

                            elem = (Element) imgNode;
                            String imgType = elem.getAttribute("type");
                            imgURL = loader.getImageURL(church.getId(), elem.getAttribute("url"));
                            switch (imgType) {
                                case "logo":
                                    church.setLogoURL(imgURL);
                                    break;
                                case "navlogo":
                                    church.setNavLogoURL(imgURL);
                                    break;
                                case "banner":
                                    church.setBannerURL(imgURL);
                                    break;
                                case "aboutus":
                                    church.setAbouUsURL(imgURL);
                                    break;
                                case "contactus":
                                    church.setContactUsURL(imgURL);
                                    break;
                            }
                        }
                        break;
                    case "timestamps":
                        try {
                            // The fl1 value is read only when exactly one such element exists.
                            NodeList flurryKeyElems = elem.getElementsByTagName("fl1");
                            if (flurryKeyElems.getLength() == 1) {
                                String flurryKey = flurryKeyElems.item(0).getTextContent();
                                if (StringUtils.isNotBlank(flurryKey)) {
                                    // URL-safe Base64 without padding => standard Base64
                                    String base64 = flurryKey.replace('_', '/').replace('-', '+');
                                    // A length of 22 leaves 2, so "==" is appended to reach 24. A
                                    // length of 23 leaves 3, so "=" is appended. Remainders 0 and
                                    // 1 leave the string as it is.
                                    int rest = base64.length() % 4;
                                    if (rest == 2) {
                                        base64 = base64 + "==";
                                    } else if (rest == 3) {
                                        base64 = base64 + "=";
                                    }
                                    byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                                    church.setFlurryAPIKey(new String(decoded, "UTF-8"));
                                }
                            }
                        } catch (Exception e) {
                            // A decoding or charset failure is printed and swallowed, so the
                            // services part below still runs.
                            e.printStackTrace();
                        }
                        // falls through to "services"

                    case "services":
                        // Entered either directly for a services element or by falling through
                        // from timestamps. In the second case elem is the timestamps element and
                        // its nested service elements are read.
                        List<Service> servicesList = new ArrayList<>();
                        // Finds service elements at any depth. Each one's day, start, end and
                        // title attributes become one Service in document order.
                        NodeList servicesElems = elem.getElementsByTagName("service");
                        for (int j = 0; j < servicesElems.getLength(); j++) {
                            Node n = servicesElems.item(j);
                            if (n.getNodeType() != Element.ELEMENT_NODE)
                                continue;

                            Element e = (Element) n;
                            Service service = new Service(XMLUtils.getFromXML(e.getAttribute("day")), XMLUtils.getFromXML(e.getAttribute("start")), XMLUtils.getFromXML(e.getAttribute("end")), XMLUtils.getFromXML(e.getAttribute("title")));
                            servicesList.add(service);
                        }
                        // With no service entries, no services area is built.
                        if (servicesList.size() > 0) {
                            // The cast relies on the builder returning a ServicesArea for the
                            // "services" type. No XML element is passed because the fields are set
                            // here directly.
                            ServicesArea area = (ServicesArea) areaBuilder.buildArea(church, "services", "services", null);
                            String name = elem.getAttribute("name");
                            // name sets both titles, then a non-blank shortName replaces the short
                            // title. For name "Sunday Services" and shortName "Services", the
                            // title becomes "Services" and the long title stays "Sunday Services".
                            area.setTitle(name);
                            area.setLongTitle(name);
                            area.setServices(servicesList);
                            String shortName = elem.getAttribute("shortName");
                            if (StringUtils.isNotBlank(shortName))
                                area.setTitle(shortName);
                            area.setFAIcon(61463);
                            areaBuilder.addAreaToChurch(church, area);
                        }
                        break;

                    case "description":
                        // Kept as preformatted text, not trimmed like the other fields.
                        church.setDescription(XMLUtils.getPreformattedFromXML(elem.getTextContent()));
                        break;
                    case "theme2":
                        // Each color is read from its named attribute on theme2. The resource
                        // color given alongside is passed as the fallback.
                        int defaultThemeColor = R.color.themeColor;
                        church.setThemeColorColor(ColorUtil.decodeHexColor(mContext, elem, "themeColor", defaultThemeColor));
                        int defaultNavBarColor = R.color.navBarColor;
                        church.setNavBarColor(ColorUtil.decodeHexColor(mContext, elem, "navBarColor", defaultNavBarColor));
                        int defaultTabBarBackgroundColor = R.color.tabBarBackgroundColor;
                        church.setTabBarBackgroundColor(ColorUtil.decodeHexColor(mContext, elem, "tabBarBackgroundColor", defaultTabBarBackgroundColor));
                        int defaultTabBarActiveIconColor = R.color.tabBarActiveIconColor;
                        church.setTabBarActiveIconColor(ColorUtil.decodeHexColor(mContext, elem, "tabBarActiveIconColor", defaultTabBarActiveIconColor));
                        int defaultTabBarIconColor = R.color.tabBarIconColor;
                        church.setTabBarIconColor(ColorUtil.decodeHexColor(mContext, elem, "tabBarIconColor", defaultTabBarIconColor));
                        // A missing attribute reads as an empty string and so gives false.
                        church.setDisableSlideoutMenu(Boolean.parseBoolean(elem.getAttribute("disableSlideoutMenu")));
                        break;
                    case "options":
                        if(elem.getAttribute("useExtBrowser_Android") != null) {
                            church.setUseExternalBrowser(Boolean.valueOf(elem.getAttribute("useExtBrowser_Android")));
                        }
                        // The two login flags are set only when their attribute is non-blank, so a
                        // missing attribute leaves the value as it was after reset().
                        String socialLogin = elem.getAttribute("facebookLoginEnabled");
                        if (!socialLogin.isBlank()) {
                            church.setFacebookLoginEnabled(Boolean.valueOf(socialLogin));
                        }
                        socialLogin = elem.getAttribute("googleLoginEnabled");
                        if (!socialLogin.isBlank()) {
                            church.setGoogleLoginEnabled(Boolean.valueOf(elem.getAttribute("googleLoginEnabled")));
                        }
                        // These attributes parse to false when missing.
                        church.setDisplayServices(Boolean.parseBoolean(elem.getAttribute("displayServices")));
                        church.setRecentActShowPopupOptions(Boolean.parseBoolean(elem.getAttribute("recentActShowPopupOptions")));
                        church.setDisableGive(Boolean.parseBoolean(elem.getAttribute("disableGive_Android")));
                        church.setAboutAppDescription(elem.getAttribute("aboutAppDescription"));
                        // Set only when the attribute is present, unlike the flags just above.
                        if (elem.hasAttribute("showOnboardingMessage")) {
                            church.setShowOnboardingMessage(Boolean.parseBoolean(elem.getAttribute("showOnboardingMessage")));
                        }

                        // Areas are read only when exactly one areas element exists under options.
                        // Otherwise this case ends here and no areas are added from the XML.
                        if (elem.getElementsByTagName("areas").getLength() != 1)break;

                        // Collects the "a" elements at any depth under that areas element.
                        NodeList areas = ((Element) elem.getElementsByTagName("areas").item(0)).getElementsByTagName("a");
                        addAreaToChurch(church, oldAreas, areas);
                        break;
                    case "floatingGiveButton":
                        church.setShowFloatingGiveButton(Boolean.parseBoolean(elem.getAttribute("showFloatingButton")));
                        church.setFloatingGiveButtonIcon(elem.getAttribute("buttonIcon"));
                        church.setTextToGiveLabel(elem.getAttribute("textToGiveLabel"));
                        church.setFloatingButtonGiveLabel(elem.getAttribute("floatingButtonGiveLabel"));
                        church.setTextToGiveNumber(elem.getAttribute("textToGiveNumber"));
                        church.setFloatingButtonGiveURL(elem.getAttribute("floatingButtonGiveURL"));
                        church.setGivingTabURL(elem.getAttribute("givingTabURL"));
                        church.setGivingAreaId(elem.getAttribute("giveAreaId"));
                        break;

                    case "prayerWallSettings":
                        church.setModerateNewPrayerWallPosts(Boolean.parseBoolean(elem.getAttribute("moderateNewPosts")));
                        break;

                    case "churchInfoExtras":
                        // The element text must be JSON with a feedInfos object. Otherwise a
                        // JSONException reaches the outer catch, which clears the load level after
                        // reset() and rethrows.
                        JSONObject xMenu = new JSONObject(elem.getTextContent()).getJSONObject("feedInfos");

                        JSONObject liveStreams = xMenu.optJSONObject("livestreams");
                        // optInt returns 0 when count is missing, so a feed is used only when it
                        // declares a positive count.
                        if (liveStreams != null && liveStreams.optInt("count") > 0) {
                            church.setLiveStreamsUrl(liveStreams.getString("url"));
                        }

                        JSONObject appFeeds = xMenu.optJSONObject("appFeeds");
                        if (appFeeds != null && appFeeds.optInt("count") > 0) {
                            appFeedsURL = appFeeds.getString("url");
                        }

                        JSONObject notificationGroups = xMenu.optJSONObject("notificationGroups");
                        if (notificationGroups != null && notificationGroups.optInt("count") > 0) {
                            // getString throws when updated or url is missing, and that failure is
                            // handled like any other parse error.
                            church.setNotificationGroupsLastUpdate(ISO8601DateParser.parse(notificationGroups.getString("updated")));
                            notificationGroupsURL = notificationGroups.getString("url");
                        }

                        // Taken from the stored settings for this church id, independent of the
                        // JSON.
                        church.setNotificationGroupsLastDialog(mContext.getSettingsUtils().getGroupPushNotificationsUpdateDate(church.getId()));

                        JSONObject slideoutMenu = xMenu.optJSONObject("slideoutMenu");
                        // Keeps the earlier value when no slideoutMenu entry exists.
                        slideOutMenuURL = slideoutMenu != null ? slideoutMenu.getString("url") : slideOutMenuURL;

                        JSONObject urlSchemes = xMenu.optJSONObject("appUrlSchemes");
                        if(urlSchemes != null && urlSchemes.optInt("count") > 0) {
                            String appSchemeURL = urlSchemes.optString("url");
                            // Unlike the other feeds, this decoder is submitted straight away
                            // during the loop. It still runs only on a full load.
                            if(appSchemeURL != null && requiredLoadLevel == Church.LOAD_LEVEL.FULL_LOADED) {
                                xs.submit(new AppURLSchemasDecoder(loader, xs, church, appSchemeURL));
                            }
                        }
                        break;

                    case "multiCampus":
                        // The church's member list is cleared and refilled in place, so campuses
                        // from an older decode do not remain.
                        List<Church.MultiCampusMember> campusMembers = church.getMembers();
                        campusMembers.clear();
                        String menuTitle = elem.getAttribute("menuTitle").trim();
                        String masterCampusId = elem.getAttribute("masterCampusId").trim();
                        church.setMembersMenuTitle(menuTitle);
                        church.setMasterCampusId(masterCampusId);

                        // Campus ids whose notifications the user enabled. It marks each member
                        // below.
                        Set<String> enabledCampuses = mContext.getSettingsUtils().getAllMembersPushNotificationsEnabled();

                        NodeList campusNodes = elem.getElementsByTagName("campus");
                        for (int j = 0; j < campusNodes.getLength(); j++) {
                            // getElementsByTagName returns only elements, so the cast holds.
                            // Campus elements are collected at any depth.
                            Element campusElem = (Element) campusNodes.item(j);
                            Church.MultiCampusMember ch =
                                    new Church.MultiCampusMember(campusElem.getAttribute("id"), campusElem.getAttribute("name"));

                            ch.setEnabledNotifications(enabledCampuses.contains(ch.getChurchId()));

                            campusMembers.add(ch);
                        }
                        // The multicampus initialised state is looked up only when more than one
                        // campus is listed.
                        if (campusMembers.size() > 1) {
                            church.setInitializedMulticampus(mContext.getMultiCampusUtils().isMulticampusInitialized(church));
                        }
                        break;

                    case "appNameSettings":
                        // Each custom label is added only when its trimmed attribute is non-blank.
                        String wallLikeButtonText = elem.getAttribute("wallLikeButtonText").trim();
                        if(StringUtils.isNotBlank(wallLikeButtonText)) {
                            church.addCustomLabel(Church.CUSTOM_LABEL.wallLikeButtonText, wallLikeButtonText);
                        }
                        String wallLikeCountText = elem.getAttribute("wallLikeCountText").trim();
                        if(StringUtils.isNotBlank(wallLikeCountText)) {
                            church.addCustomLabel(Church.CUSTOM_LABEL.wallLikeCountText, wallLikeCountText);
                        }
                        break;
                }
            }

            Map<String, Boolean> pushNotificationsEnabled = mContext.getSettingsUtils().getAllMembersPushNotificationsStatus();
            // Notifications default to on. A church id missing from the map gives true; a stored
            // false gives false.
            church.setEnabledNotifications(!pushNotificationsEnabled.containsKey(church.getId()) || pushNotificationsEnabled.get(church.getId()));

            // Follow-up decoders share this church, loader, executor and source, and start only
            // for a full load.
            if (requiredLoadLevel == Church.LOAD_LEVEL.FULL_LOADED) {
                if (slideOutMenuURL != null) {
                    xs.submit(new SlideOutMenuDecoder(loader, xs, church, slideOutMenuURL, source));
                }

                if (notificationGroupsURL != null) {
                    xs.submit(new NotificationsGroupDecoder(loader, xs, church, notificationGroupsURL, source));
                }

                if (church.getLiveStreamsUrl() != null) {
                    xs.submit(new LiveStreamsDecoder(loader, xs, church, church.getLiveStreamsUrl(), source));
                }

                if (appFeedsURL != null) {
                    xs.submit(new AppFeedsDecoder(loader, xs, church, appFeedsURL, source));
                }
            }

            // Reached only after every element was handled, so a church whose decoding failed
            // never reports the required level.
            church.setLoaded(requiredLoadLevel);

        } catch (IOUtils.NoNewContentException th) {
            // Passed through unchanged so call() can rethrow it to its caller.
            throw th;
        } catch (Exception e) {
            // Other failures are printed and rethrown, so call() logs the error and returns null.
            // A church cleared by reset() and left half filled no longer holds its earlier level.
            e.printStackTrace();
            if (reset) {
                church.setLoaded(Church.LOAD_LEVEL.NOT_LOADED);
            }
            throw new RuntimeException(e);
        }
    }
}
