/*
 * Wraps one Identifier per sheet row. The enum holds each row's title string and icon drawable
 * IDs, and isSwitch marks the single row the presenter draws as a switch instead of a link.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import com.brivitra.patientengagement.todo.R;

/**
 * An entry of the to-do screen's "more" sheet.
 */
public class ToDoBottomSheetItem {

    /**
     * The entries the sheet can hold, with their title and icon; the first is a switch, the others
     * open a screen.
     */
    public enum Identifier {
        SHOW_FINISHED_TASKS(R.string.wp_todo_bottomsheet_show_finished_tasks, R.drawable.wp_icon_circle_check),
        CREATE_TASK(R.string.wp_todo_bottomsheet_create_task, R.drawable.wp_icon_plus),
        MANAGE_CREATED_TASKS(R.string.wp_todo_bottomsheet_manage_created_tasks, R.drawable.wp_icon_pct),
        MANAGE_REMINDERS(R.string.wp_todo_bottomsheet_manage_reminders, R.drawable.wp_icon_notifications_outline),
        ANSWER_QUESTIONNAIRE(R.string.wp_todo_bottomsheet_answer_questionnaire, R.drawable.wp_icon_questionnaire),
        /**
         * ANSWER_QUESTIONNAIRE and RECORD_SYMPTOM share an icon. They differ only in title and in
         * the questionnaire type the presenter passes on.
         */
        RECORD_SYMPTOM(R.string.wp_todo_bottomsheet_record_symptom, R.drawable.wp_icon_questionnaire);

        private final int title;
        private final int icon;

        Identifier(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public int getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * True only for SHOW_FINISHED_TASKS; the presenter gives that row its own view type and no
         * click handling.
         */
        public boolean isSwitch() {
            return this == SHOW_FINISHED_TASKS;
        }
    }

    private final Identifier identifier;

    public ToDoBottomSheetItem(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }
}
