/*
 * Builds a contact and info list for a RecyclerView from one MetaData object. Row 0 is a logo
 * header. It is followed by four fixed rows (about, phone, email, website) and then one row for
 * each optional link that MetaData provides. The constructor fills the positions table once,
 * mapping each row after the header to an item constant. onBindViewHolder reads that table so
 * prepareInfoItem can pick the icon, title and click action. getItemCount counts the same optional
 * fields on its own, so both methods must test the same getters. Clicks either start AboutActivity
 * or pass phone, mail and URL data to AppLauncher.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.skutils.utils.AppLauncher;
import com.sydador.tourism.R;
import com.sydador.tourism.activities.AboutActivity;
import com.sydador.tourism.config.ServerConfig;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.viewHolders.InfoItemViewHolder;
import com.sydador.tourism.viewHolders.LogoViewHolder;

public class InfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private LayoutInflater mInflater;
    private MetaData metaData;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_LOGO_HEADER = 0;
    private static final int VIEW_TYPE_INFO_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * These constants name what a row shows, not where it sits. positions[] maps rows to them, and
     * prepareInfoItem switches on them for both display and click handling.
     */
    public static final int ABOUT_ITEM_INDEX = 1;
    public static final int PHONE_ITEM_INDEX = 2;
    public static final int EMAIL_ITEM_INDEX = 3;
    public static final int PARTNERS_ITEM_INDEX = 5;
    public static final int WEBSITE_ITEM_INDEX = 4;
    public static final int TWITTER_ITEM_INDEX = 6;
    public static final int FACEBOOK_ITEM_INDEX = 7;
    public static final int YOUTUBE_ITEM_INDEX = 8;
    public static final int INSTAGRAM_ITEM_INDEX = 9;
    public static final int TRIP_ADVISOR_ITEM_INDEX = 10;

    /**
     * Entry i describes adapter row i+1, because row 0 is the header. At most ten entries are
     * filled: four fixed plus six optional. Unfilled slots stay 0, which matches no item constant.
     */
    private int positions[] = new int[11];

    public InfoListAdapter(Context context, MetaData metaData) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.metaData = metaData;
        // Must run after metaData is assigned, because it reads the optional fields.
        initPositions();
    }

    /**
     * Writes the four fixed items, then appends each optional item whose MetaData value is
     * non-null, in the order partners, Twitter, Facebook, YouTube, Instagram, TripAdvisor. For
     * example, if only the Twitter and YouTube names are set, the table starts
     * [1,2,3,4,6,8,0,...], so row 5 shows Twitter and row 6 shows YouTube.
     */
    private void initPositions() {
        positions[0] = ABOUT_ITEM_INDEX;
        positions[1] = PHONE_ITEM_INDEX;
        positions[2] = EMAIL_ITEM_INDEX;
        positions[3] = WEBSITE_ITEM_INDEX;
        // count is the next free slot; it is 4 once the fixed items are written.
        int count = 4;
        if (metaData.getPartnersURL() != null) {
            positions[count] = PARTNERS_ITEM_INDEX;
            count++;
        }

        if (metaData.getClientTwitterName() != null) {
            positions[count] = TWITTER_ITEM_INDEX;
            count++;
        }

        if (metaData.getClientFacebookID() != null) {
            positions[count] = FACEBOOK_ITEM_INDEX;
            count++;
        }

        if (metaData.getClientYoutubeName() != null) {
            positions[count] = YOUTUBE_ITEM_INDEX;
            count++;
        }

        if (metaData.getClientInstagramName() != null) {
            positions[count] = INSTAGRAM_ITEM_INDEX;
            count++;
        }

        if (metaData.getTripAdvisorURL() != null) {
            // TripAdvisor is the last optional item, so count is not advanced after it.
            positions[count] = TRIP_ADVISOR_ITEM_INDEX;
        }

    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the item id.
        return position;
    }

    /**
     * Row 0 is the header; every other row is an info row.
     */
    @Override
    public int getItemViewType(int position) {
        // Only two views: logo item and info item
        if (position == 0) {
            return VIEW_TYPE_LOGO_HEADER;
        }

        return VIEW_TYPE_INFO_ITEM;
    }


    @Override
    public int getItemCount() {
        // Starts at five: the header plus the four fixed items. Each non-null optional field adds
        // one, matching initPositions. With all six set the count is 11, so rows 1 to 10 read
        // positions[0] to positions[9].
        int count = 5;
        if (metaData.getClientInstagramName() != null) {
            count++;
        }
        if (metaData.getClientYoutubeName() != null) {
            count++;
        }
        if (metaData.getPartnersURL() != null) {
            count++;
        }
        if (metaData.getClientTwitterName() != null) {
            count++;
        }
        if (metaData.getClientFacebookID() != null) {
            count++;
        }
        if (metaData.getTripAdvisorURL() != null) {
            count++;
        }

        return count;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType not listed below.
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_LOGO_HEADER) {
            View currentView = mInflater.inflate(R.layout.listview_logoitem, parent, false);
            holder = new LogoViewHolder(currentView);
        } else if (viewType == VIEW_TYPE_INFO_ITEM) {
            View currentView = mInflater.inflate(R.layout.listview_infoitem, parent, false);
            holder = new InfoItemViewHolder(currentView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View currentView = mInflater.inflate(R.layout.listview_logoitem, parent, false);
            holder = new LogoViewHolder(currentView);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_INFO_ITEM) {
            // Subtract one to skip the header: row 1 reads positions[0], the About item.
            prepareInfoItem(holder.itemView, positions[position - 1]);
        } else if (viewType == VIEW_TYPE_LOGO_HEADER) {
            prepareHeader(holder.itemView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            prepareFooter(holder.itemView);
        }
    }

    private void prepareHeader(View view) {

        // Logo used for the header
        ImageView logoItem = view.findViewById(R.id.image);
        // The header shows the client info icon, the app name and, depending on the server type,
        // an environment label.
        logoItem.setImageResource(R.drawable.client_info_icon);

        // Text under the Logo Image
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.app_name);

        // The title is hidden when the app name contains this string.
        if (titleView.getText().toString().contains("Gatineau")) {
            titleView.setVisibility(View.GONE);
        }


        // Text under the logo, hidden
        TextView subtitle = view.findViewById(R.id.subtitle);

        // Show what Environment is running with (1: testing, 2: development)
        TextView envtitle = view.findViewById(R.id.envtitle);
        // ServerConfig.serverType picks the label. 1 means testing and is shown; 2 means
        // development and keeps the visibility set by the layout; any other value means production
        // and is hidden.
        if (ServerConfig.serverType == 1) {
            // Set some debug text
            envtitle.setText("Environment : " + "Testing");
            envtitle.setVisibility(View.VISIBLE);

        } else if (ServerConfig.serverType == 2) {
            // Set some debug text
            envtitle.setText("Environment : " + "Development");
        } else {
            // Set some debug text
            envtitle.setText("Environment : " + "Production");
            envtitle.setVisibility(View.GONE);
        }

        // The subtitle is hidden in every environment.
        subtitle.setVisibility(View.GONE);
    }


    /**
     * Reuses the logo layout to show the client logo. Its title and subtitle are INVISIBLE, so
     * they keep their space.
     */
    private void prepareFooter(View view) {

        ImageView logoItem = view.findViewById(R.id.image);
        TextView titleView = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        titleView.setVisibility(View.INVISIBLE);
        subtitle.setVisibility(View.INVISIBLE);
        logoItem.setImageResource(R.drawable.client_logo_res);

        // Converts 16 dp to pixels for the current screen density; at density 2.0 this gives 32
        // px.
        int dp16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        view.setPadding(dp16, 0, dp16, dp16);

    }


    /**
     * position here is an item constant taken from positions[], not the adapter position. The
     * first switch chooses the icon and title, and the click listener switches on the same
     * constant to choose the action.
     */
    private void prepareInfoItem(View view, final int position) {

        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        // Both stay 0 when the constant matches no case, as with an unfilled table slot.
        int iconResource = 0;
        int titleStringResourceId = 0;

        switch (position) {
            case ABOUT_ITEM_INDEX:
                iconResource = R.drawable.ic_info;
                titleStringResourceId = R.string.about;
                break;
            case PHONE_ITEM_INDEX:
                iconResource = R.drawable.ic_call_24;
                titleStringResourceId = R.string.call_us;
                break;
            case EMAIL_ITEM_INDEX:
                iconResource = R.drawable.ic_email_24;
                titleStringResourceId = R.string.write_us;
                break;
            case WEBSITE_ITEM_INDEX:
                iconResource = R.drawable.ic_link;
                titleStringResourceId = R.string.website;
                break;

            case PARTNERS_ITEM_INDEX:
                iconResource = R.drawable.ic_link;
                titleStringResourceId = R.string.partners;
                break;

            case TWITTER_ITEM_INDEX:
                iconResource = R.drawable.ic_twitter;
                titleStringResourceId = R.string.follow_twitter;
                break;
            case FACEBOOK_ITEM_INDEX:
                iconResource = R.drawable.ic_facebook;
                titleStringResourceId = R.string.follow_facebook;
                break;
            case YOUTUBE_ITEM_INDEX:
                iconResource = R.drawable.ic_youtube;
                titleStringResourceId = R.string.follow_youtube;
                break;
            case INSTAGRAM_ITEM_INDEX:
                iconResource = R.drawable.ic_instagram;
                titleStringResourceId = R.string.follow_instagram;
                break;
            case TRIP_ADVISOR_ITEM_INDEX:
                iconResource = R.drawable.ic_tripadvisor;
                titleStringResourceId = R.string.follow_trip_advisor;
                break;
            default:
                break;
        }

        icon.setImageDrawable(context.getResources().getDrawable(iconResource));
        title.setText(titleStringResourceId);
        // Each bind sets a new listener, replacing the one on a recycled view, so the action
        // always matches the item now shown.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (position) {
                    case ABOUT_ITEM_INDEX:
                        // Launch about activity
                        Intent intent = new Intent(context, AboutActivity.class);
                        context.startActivity(intent);
                        break;
                    case EMAIL_ITEM_INDEX:
                        sendEmail();
                        break;
                    case PHONE_ITEM_INDEX:
                        // The extension is passed only when MetaData has one.
                        if (metaData.getClientPhoneExtension() != null) {
                            AppLauncher.launchPhone(context, metaData.getClientPhoneNumber(), metaData.getClientPhoneExtension());
                        } else {
                            AppLauncher.launchPhone(context, metaData.getClientPhoneNumber());
                        }
                        break;
                    case WEBSITE_ITEM_INDEX:
                        String url = metaData.getWebsiteURL();
                        Uri uri;
                        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                            url = "http://" + url;
                        }

                        uri = Uri.parse(url);
                        AppLauncher.launchWebPage((Activity) context, uri);
                        break;
                    case PARTNERS_ITEM_INDEX:
                        // Reuses url and uri declared in the website case, because all switch
                        // cases share one scope.
                        url = metaData.getPartnersURL();
                        if (url != null) {
                            if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                                url = "http://" + url;
                            }

                            uri = Uri.parse(url);
                            AppLauncher.launchWebPage((Activity) context, uri);
                        }
                        break;
                    case TWITTER_ITEM_INDEX:
                        // The @ is removed so AppLauncher receives a bare username.
                        AppLauncher.launchTwitterPageWithUsername((Activity) context, metaData.getClientTwitterName().replace("@", ""));
                        break;
                    case FACEBOOK_ITEM_INDEX:
                        String fbId = metaData.getClientFacebookID();

                        // Remove url from string, as the PageID is used to open the Facebook page
                        String serviceUrl = "https://www.facebook.com/";
                        // A full page URL is cut down to the part after the prefix; a value
                        // without the prefix is passed as is.
                        if (fbId.contains(serviceUrl)) {
                            fbId = fbId.substring(serviceUrl.length(), fbId.length());
                        }

                        AppLauncher.launchFacebookPageWithPageID((Activity) context, fbId);
                        break;
                    case YOUTUBE_ITEM_INDEX:
                        // A value containing "http" is used as a full URL; otherwise the name is
                        // appended to the base URL from resources. The Instagram case below works
                        // the same way.
                        Uri youtubeUri = Uri.parse(metaData.getClientYoutubeName().contains("http") ? metaData.getClientYoutubeName() : context.getString(R.string.youtube_channel_url) + metaData.getClientYoutubeName());
                        AppLauncher.launchWebPage((Activity) context, youtubeUri);
                        break;
                    case INSTAGRAM_ITEM_INDEX:
                        Uri instagramUri = Uri.parse(metaData.getClientInstagramName().contains("http") ? metaData.getClientInstagramName() : context.getString(R.string.instagram_url) + metaData.getClientInstagramName());
                        AppLauncher.launchWebPage((Activity) context, instagramUri);
                        break;
                    case TRIP_ADVISOR_ITEM_INDEX:
                        uri = Uri.parse(metaData.getTripAdvisorURL());
                        AppLauncher.launchWebPage((Activity) context, uri);
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Formats the mail subject from the app name and the installed versionName using the
     * client_email_subject string. It then opens a mail to the client address with an empty body.
     */
    private void sendEmail() {
        String subject;
        String app = context.getResources().getString(R.string.app_name);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        subject = context.getResources().getString(R.string.client_email_subject, app, version);
        String clientEmail = metaData.getClientEmail();
        AppLauncher.launchMail((Activity) context, clientEmail, subject, "");
    }
}
