/*
 * Builds an alert dialog that lists subjects, each shown by nickname and a circular photo, under a
 * title naming an organization or its payer. newInstance puts the subject ID list and the
 * organization into the arguments bundle, and onCreateDialog reads them back under the same keys,
 * so the keys must stay in step. onCreateDialog makes a user context from the first user of the
 * current organization context. It matches each subject ID against that context's person list
 * through findPersonByIdentifier and adds one row per match. The OK button only dismisses the
 * dialog.
 */
package com.brivitra.patientengagement.core.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.DialogFragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Dialog to show a list of subjects for a H2G organization.
 */
class ShowSubjectsForH2GOrgFragment : DialogFragment() {

    /**
     * Positive-button handler; the button index is ignored and the dialog simply closes.
     */
    private fun dismissDialog(dialog: DialogInterface, button: Int) {
        dialog.dismiss()
    }

    /**
     * Without a host activity the let below yields null, and the method throws
     * IllegalStateException instead of returning a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var activity = getActivity()
        var alertDialog: AlertDialog? = null
        alertDialog = activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            val layoutInflater = requireActivity().layoutInflater

            // Inflated with a null parent because the AlertDialog hosts this view through setView,
            // not a container.
            val view = layoutInflater.inflate(R.layout.wp_h2g_datasource_fragment, null)
            val title = view.findViewById<TextView>(R.id.wp_community_datasource_title)

            // A missing list leaves the dialog with a title but no rows.
            val subjectIds = arguments?.getStringArrayList("ARG_SUBJECT_IDS")
            // If the organization argument is missing, the title keeps the layout's own text.
            arguments?.getParcelableCompat("ARG_ORG", PEOrganizationInfo::class.java)?.let { org ->
                var organizationName = org.organizationName
                // The payer name replaces the organization name whenever it is non-null.
                if (org.payerName != null) {
                    organizationName = org.payerName
                }
                // Exactly one subject selects the singular title string; a null list, zero
                // subjects or two or more select the plural one.
                if(subjectIds?.size == 1) {
                    title.text = view.context.resources.getString(R.string.wp_community_information_for_title_single, organizationName)
                }
                else {
                    title.text = view.context.resources.getString(R.string.wp_community_information_for_title, organizationName)
                }
            }

            val rootList = view.findViewById<LinearLayout>(R.id.wp_community_datasource_listroot)

            val organizationContext = ContextProvider.getInstance().organizationContext
            // Stays null when there is no organization context, no organization or no user, and
            // then no rows are added; only the first user is ever used.
            var userContext: UserContext? = null
            organizationContext?.organization?.let { organization ->
                organizationContext.users?.firstOrNull()?.let { user ->
                    userContext =
                        ContextProvider.getInstance().createUserContext(organization, user)
                }
            }

            // IDs are resolved one by one: an ID with no matching person adds no row, and a
            // repeated ID adds a repeated row.
            userContext?.let { userContext ->
                subjectIds?.forEach { subjectId ->
                    findPersonByIdentifier(userContext, subjectId)?.let { peoplePerson ->
                        val innerView =
                            layoutInflater.inflate(R.layout.wp_h2g_datasource_item, rootList, false) as LinearLayout
                        val image = innerView.findViewById<ImageView>(R.id.wp_community_datasource_logo)
                        val subjectName = innerView.findViewById<TextView>(R.id.wp_community_datasource_name)
                        val individualError = innerView.findViewById<ImageView>(R.id.wp_community_datasource_error_indicator)

                        // On success the bitmap is wrapped in a RoundedBitmapDrawable marked
                        // circular before it is shown.
                        peoplePerson.getPhoto(context, true, object : IImageLoaderListener {
                            override fun onImageLoaded(
                                drawable: BitmapDrawable,
                                dataSource: IImageDataSource?
                            ) {
                                val circularBitmapDrawable: RoundedBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.resources, drawable.bitmap)
                                circularBitmapDrawable.isCircular = true
                                image.setImageDrawable(circularBitmapDrawable)
                            }

                            // On failure the image view keeps whatever drawable the row layout
                            // gives it.
                            override fun onImageLoadFailed(dataSource: IImageDataSource) {
                                //nop
                            }
                        })

                        subjectName.text = peoplePerson.nickname
                        // The error indicator is hidden on every row this dialog builds.
                        individualError.visibility = View.GONE

                        rootList.addView(innerView)
                    }
                }

            }

            // Set the main view
            builder.setView(view)

            // Setup the click listener for the positive button
            builder.setPositiveButton(R.string.wp_generic_ok) { dialog, button -> dismissDialog(dialog, button) }

            builder.create()
        }

        return alertDialog ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Returns the first person whose identifier equals the subject ID, or null when the person
     * list is null or has no match.
     */
    private fun findPersonByIdentifier(
        userContext: UserContext,
        subjectAccId: String
    ): IPEPerson? {
        return userContext.personList?.find { person ->
            person.identifier == subjectAccId
        }
    }

    companion object {
        /**
         * Arguments are read back in onCreateDialog, so the dialog can be shown only through a
         * host activity.
         */
        fun newInstance(
            subjectIds: ArrayList<String>,
            org: PEOrganizationInfo
        ): ShowSubjectsForH2GOrgFragment {
            val fragment = ShowSubjectsForH2GOrgFragment()
            val args = Bundle().apply {
                putStringArrayList("ARG_SUBJECT_IDS", subjectIds)
                putParcelable("ARG_ORG", org)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
