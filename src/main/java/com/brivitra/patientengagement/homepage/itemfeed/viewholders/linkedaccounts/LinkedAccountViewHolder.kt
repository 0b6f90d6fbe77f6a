/*
 * Binds one linked-organization page: its logo, title, payer-only marker, action buttons, subjects
 * icon, and alert and failed-link indicators. It also builds the title's accessibility description
 * from the alert and failure state. Child views are looked up and the theme is read once, when the
 * holder is built. bind then sets each of these views on every call, which matters because pages
 * reuse holders. Logos go through createPortraitDrawable, which turns failed links gray and makes
 * the image circular. Tapping the subjects icon opens the companion's subjects dialog.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.ShowSubjectsForH2GOrgFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.MenuActionHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.getCurrentUserContext
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem

/**
 * The view holder for organizations shown within the linked account page
 */
class LinkedAccountViewHolder(view: View, private val featureListener: MenuActionHandler) : FeedPagerGroupFeedCell.PagerViewHolder(view) {

    private val logoView: ImageLoaderImageView = view.findViewById(R.id.wp_hmp_linked_account_item_org_logo)
    /**
     * The theme is captured once, at construction. When it is null, the alert badge falls back to
     * a fixed color in bind.
     */
    private val theme: IPETheme? = ContextProvider.getCurrentTheme()
    private val titleView: TextView = view.findViewById(R.id.wp_hmp_linked_account_item_title)
    private val payerOnlyIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_payer_only_org_icon)
    private val payerOnlyText: TextView = view.findViewById(R.id.wp_hmp_linked_account_payer_only_org_text)
    private val actionButtons: FeedActionButtonsControl = view.findViewById(R.id.wp_feed_buttons_control)
    private val ceIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_ce)
    private val alertsIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_has_alerts)
    private val failedLinkIcon: ImageView = view.findViewById(R.id.wp_hmp_linked_account_failed_link)
    private val errorText: TextView = view.findViewById(R.id.wp_hmp_linked_account_error)

    /**
     * A failed link gets a grayscale copy of the bitmap; the !! throws if the conversion returns
     * null. Both the payer logo and the downloaded logo pass through here.
     */
    private fun createPortraitDrawable(contextItem: LinkedAccountItem, bitmap: Bitmap): Drawable {

        // Convert to grayscale portrait for organizations whose link failed
        var drawable = bitmap
        if (contextItem.isFailed) {
            drawable = UiUtil.toGrayscale(drawable)!!

        }

        // Create circular portrait
        val backgroundColor = logoView.context.resources.getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background)
        return CircularBitmapDrawable(logoView.context, drawable, ' ', backgroundColor, 1.0f)
    }

    fun bind(item: FeedPagerGroupFeedCell.PagerItem, person: IPEPerson?) {

        // Throws ClassCastException if the pager item is not a LinkedAccountItem.
        val item = item as LinkedAccountItem
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)

        // Payer only
        if (item.isPayerOrPayviderPayer) {
            payerOnlyIcon.visibility = View.VISIBLE
            payerOnlyText.visibility = View.VISIBLE
        } else {
            payerOnlyIcon.visibility = View.GONE
            payerOnlyText.visibility = View.GONE
        }

        //Load the image if there is one
        if (item.isPayerOrPayviderPayer && item.linkedOrganization != null && item.linkedOrganization!!.hasPayerNameAndLogo
        ) {
            // Logo sources are checked in order. First comes the payer logo, drawn at once, when
            // the org is a payer with a name and logo. Next is imageUrl, then altLogoUrl, both
            // loaded asynchronously. With none of these the logo is hidden.
            val contextItem = item
            logoView.visibility = View.VISIBLE
            logoView.setImage(createPortraitDrawable(contextItem, item.linkedOrganization?.getPayerLogo()!!))
        } else if (!StringUtils.isBlank(item.imageUrl)) {
            val contextItem = item
            logoView.visibility = View.VISIBLE
            // contextItem is captured so the processor can apply the grayscale and circle to the
            // bitmap once it arrives.
            logoView.loadImage(LogoImageSource(item), null, null, null, object : ImageLoaderImageView.IImageProcessor {
                override fun process(drawable: BitmapDrawable?): Drawable {
                    return if (drawable != null) {
                        createPortraitDrawable(contextItem, drawable.bitmap)
                    } else {
                        // Fall back to a plain white drawable
                        ColorDrawable(Color.WHITE)
                    }
                }
            })
        } else if (!StringUtils.isBlank(item.altLogoUrl)) {
            logoView.visibility = View.VISIBLE
            // No processor is passed, so the alternate logo is shown without the circular frame or
            // grayscale.
            logoView.loadImage(AltImageSource(item), null, null, null, null)
        } else {
            // INVISIBLE rather than GONE keeps the logo's space, so the title stays where it would
            // be.
            logoView.visibility = View.INVISIBLE
        }
        titleView.text = item.displayName
        val context = actionButtons.context
        // The subtitle is updated before the action buttons are bound with the same person.
        item.updateSubtitle(context, person)
        actionButtons.bind(item, item.resolvedId, person, featureListener, item, true)

        //Manage subjects available
        val linkedAccountHasProxyOtherThanLoggedIn = item.linkedOrganization != null && item.subjectIds.size > 0
        val currentUserContext = getCurrentUserContext()
        val proxyAccountsExist = currentUserContext != null && currentUserContext.hasProxySubjects()
        if (linkedAccountHasProxyOtherThanLoggedIn && proxyAccountsExist) {
            ceIcon.visibility = View.VISIBLE
            if (person != null) {
                // With no person, the tint is left unchanged.
                ceIcon.setColorFilter(person.getColor(ceIcon.context))
            }
            ceIcon.setContentDescription(ceIcon.context.resources.getString(R.string.wp_switch_accounts_ax_show_accounts_at_org))
            // Labels the icon with the title, so assistive technology reads it together with the
            // organization name.
            ViewCompat.setAccessibilityDelegate(ceIcon, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    info.setLabeledBy(titleView)
                    super.onInitializeAccessibilityNodeInfo(host, info)
                }
            })

            // The subjects dialog needs an activity to be shown from
            val parentContext = ceIcon.context
            val activity: AppCompatActivity?
            activity = if (parentContext is AppCompatActivity) {
                parentContext
            } else {
                null
            }
            if (activity != null) {
                // Captures this bind's item, so a tap opens the subjects of the organization
                // currently shown.
                ceIcon.setOnClickListener(View.OnClickListener { view -> showSubjectsDialog(item, activity, view) })
            } else {
                // Don't enable CE Icon onClick if we can't launch the dialog
                ceIcon.setOnClickListener(null)
            }
        } else {
            ceIcon.visibility = View.GONE
        }
        // Starts as the plain title. The alert branch may replace it, and the failure branch
        // replaces it again. For example, a failed item with alerts ends with the failed-link or
        // sign-up description, not the alerts one.
        var description = titleView.text
        if (item.hasAlerts) {
            val drawable = alertsIcon.resources.getDrawable(R.drawable.wp_linked_account_bell)
            UiUtil.applyColorFilter(drawable, Color.WHITE)
            val background = GradientDrawable()
            background.shape = GradientDrawable.OVAL
            // The theme's unread-indicator color is used when a theme exists; otherwise the fixed
            // blue is used.
            background.setColor(if (theme != null) theme.getBrandedColor(alertsIcon.context, IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR) else Color.parseColor("#005ebb"))
            alertsIcon.background = background
            alertsIcon.setImageDrawable(drawable)
            alertsIcon.visibility = View.VISIBLE
            description = alertsIcon.resources.getString(R.string.wp_switch_accounts_ax_org_name_with_alerts, titleView.text)
        } else {
            alertsIcon.visibility = View.GONE
        }
        // A failed link shows a question mark when it needs sign-up and a warning icon otherwise.
        // The error text appears only when the item has no secondary action.
        if (item.isFailed) {

            // If theres a secondary action we should not display the error message
            if (item.getSecondaryAction() == null) {
                errorText.visibility = View.VISIBLE
            } else {
                errorText.visibility = View.GONE
            }
            failedLinkIcon.visibility = View.VISIBLE
            val drawable: Drawable
            if (item.needsSignUp) {
                drawable = errorText.context.resources.getDrawable(R.drawable.wp_question_circle)
                description = alertsIcon.resources.getString(R.string.wp_switch_accounts_ax_org_name_signup_needed, titleView.text)
            } else {
                drawable = errorText.context.resources.getDrawable(R.drawable.warning_banner_icon)
                description = alertsIcon.resources.getString(R.string.wp_switch_accounts_ax_org_name_failed_link, titleView.text)
            }
            failedLinkIcon.setImageDrawable(drawable)
        } else {
            errorText.visibility = View.GONE
            failedLinkIcon.visibility = View.GONE
        }
        // Accessibility focus goes to the title and the action buttons rather than the whole row,
        // so the row is not announced twice.
        titleView.contentDescription = description
        titleView.isFocusable = true
        itemView.isFocusable = false
        titleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        actionButtons.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Built only when imageUrl is not blank, so the !! holds unless the item changes after loading
     * starts.
     */
    class LogoImageSource internal constructor(private val item: LinkedAccountItem) : ICacheableImageDataSource {
        override fun getImageURL(): String {
            return item.imageUrl!!
        }
    }

    /**
     * Built only when altLogoUrl is not blank, under the same condition as LogoImageSource.
     */
    class AltImageSource internal constructor(private val item: LinkedAccountItem) : ICacheableImageDataSource {
        override fun getImageURL(): String {
            return item.altLogoUrl!!
        }
    }

    companion object {
        /**
         * Open the dialog that shows the subjects for this linked organization
         */
        private fun showSubjectsDialog(model: LinkedAccountItem, activity: AppCompatActivity, view: View) {
            val subjects = model.subjectIds
            val organization = model.linkedOrganization
            ShowSubjectsForH2GOrgFragment.newInstance(subjects, organization!!).show(activity.supportFragmentManager, "fordata")
        }
    }
}
