/*
 * Fills one screening cell: the title, the instruction text and an optional action button, each
 * taken from the Screening's own text when present or from a string resource chosen by its type
 * and status. bindScreening runs the three steps in turn. Tapping the button builds an intent for
 * WebScreeningsActivity that carries the screening type and template as parameters and starts it
 * for a result from the hosting activity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.screenings.WebScreeningsActivity;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class ScreeningViewHolder extends HealthSummaryViewHolder {
	private TextView titleView2;
	private TextView instructionsView;
	private BottomButton actionButton;

	public ScreeningViewHolder(View itemView) {
		super(itemView);
		titleView2 = itemView.findViewById(R.id.wp_title_screening);
		instructionsView = itemView.findViewById(R.id.wp_instructions_screening);
		actionButton = itemView.findViewById(R.id.wp_screening_action_button);
	}

	private void updateInstructions(Screening currentScreening, Context context) {

		String instructions = "";
		// Instructions supplied with the screening take precedence over the status-based defaults.
		if (!StringValidator.isEmpty(currentScreening.getInstructions())) {
			instructions = currentScreening.getInstructions();
		}
		else if (currentScreening.getType() == Screening.ScreeningType.Immunizations) {
			// Only NotStarted and DocumentationSubmitted have immunization text; any other status
			// leaves the empty string, which clears text left over from an earlier bind.
			switch (currentScreening.getStatus()) {
				case NotStarted:
					instructions = context.getString(R.string.wp_screening_instructions_immhx_1);
					break;
				case DocumentationSubmitted:
					instructions = context.getString(R.string.wp_screening_instructions_immhx_3);
					break;
			}
		}
		else {
			// TB instructions
			switch (currentScreening.getStatus()) {
				// Every type other than Immunizations lands in this branch and gets the TB texts;
				// five statuses map to five strings, and any other status yields empty text.
				case NotStarted:
					instructions = context.getString(R.string.wp_screening_instructions_tb_1);
					break;
				case DocumentationSubmitted:
					instructions = context.getString(R.string.wp_screening_instructions_tb_3);
					break;
				case DocumentationRequired:
					instructions = context.getString(R.string.wp_screening_instructions_tb_2);
					break;
				case FollowUpNeeded:
					instructions = context.getString(R.string.wp_screening_instructions_tb_4);
					break;
				case Completed:
					instructions = context.getString(R.string.wp_screening_instructions_tb_5);
					break;
			}
		}
		instructionsView.setText(instructions);
	}

	private void updateTitle(Screening currentScreening, Context context) {

		String title = "";
		// The display name wins; otherwise TB and Immunizations have default titles, and any other
		// type yields an empty title.
		if (!StringValidator.isEmpty(currentScreening.getDisplayName())) {
			title = currentScreening.getDisplayName();
		}
		else {
			switch (currentScreening.getType()) {
				case TB:
					title = context.getString(R.string.wp_screening_title_tb);
					break;
				case Immunizations:
					title = context.getString(R.string.wp_screening_title_immhx);
					break;
			}
		}

		titleView2.setText(title);
		// The accessibility summary is formatted with the title and an empty string as its second
		// argument.
		titleView2.setContentDescription(context.getString(R.string.wp_screening_accessibility_banner_summary, title, ""));
	}

	private void updateButtonText(Screening currentScreening, Context context) {
		String buttonText = "";
		// Only NotStarted and DocumentationRequired have labels; any other status sets empty text
		// while the button may still be shown.
		switch (currentScreening.getStatus()) {
			case NotStarted:
				buttonText = context.getString(R.string.wp_screening_button_start);
				break;
			case DocumentationRequired:
				buttonText = context.getString(R.string.wp_screening_button_docs_required);
				break;
		}
		actionButton.setText(buttonText);
	}

	public void bindScreening(Screening currentScreening, Context context) {
		updateTitle(currentScreening, context);
		updateInstructions(currentScreening, context);
		bindActionButton(currentScreening, context);
	}

	public void bindActionButton(Screening currentScreening, Context context) {
		// Visibility is set on every bind because this holder may be recycled from a screening
		// that needed an action to one that does not.
		if (currentScreening.isActionRequired()) {
			updateButtonText(currentScreening, context);
			// The listener captures this screening and the context given at bind time, so a tap
			// opens the screening that was shown when the holder was bound.
			final Screening screening = currentScreening;
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ScreeningViewHolder.openScreeningFromClick(ScreeningViewHolder.this, screening, context);
				}
			});
			actionButton.setVisibility(View.VISIBLE);
		}
		else {
			actionButton.setVisibility(View.GONE);
		}
	}

	static void openScreeningFromClick(ScreeningViewHolder holder, Screening currentScreening, Context context) {
		holder.launchWebScreening(currentScreening, context);
	}

	private void launchWebScreening(Screening currentScreening, Context context) {
		Intent webScreeningIntent = new Intent(context, WebScreeningsActivity.class);

		ArrayList<Parameter> parameters = new ArrayList<>();
		// The type is sent as the decimal string of its numeric value; the template is added only
		// when it is non-empty.
		parameters.add(new Parameter("type", Integer.toString(currentScreening.getType().getValue())));
		String templateId = currentScreening.getTemplateId();
		if (!StringValidator.isEmpty(templateId)) {
			parameters.add(new Parameter("template", templateId));
		}
		// The context must be a HealthSummaryActivity, because the next step casts it to one to
		// start the screening with request code 1; any other context throws ClassCastException.
		webScreeningIntent.putParcelableArrayListExtra("ExtraParameters", parameters);
		((HealthSummaryActivity) context).startActivityForResult(webScreeningIntent, 1);
	}
}
