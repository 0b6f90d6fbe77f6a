package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a task list; setTasks replaces the list the filter reads from.
 */
public class QuestionnaireTaskFilter {
    private List tasks;

    public QuestionnaireTaskFilter() {
        tasks = new ArrayList();
    }

    public List getQuestionnaireTasks() {
        List questionnaireTasks = new ArrayList();

        for (Task task: (List<Task>)tasks) {
            // Only questionnaire tasks with a series count, so later series lookups cannot hit a
            // null series.
            if (task.getDocType() == Task.TaskDocType.QUESTIONNAIRE && task.getTaskInfo().getQuestionnaireSeries() != null) {
                questionnaireTasks.add(task);
            }
        }

        return questionnaireTasks;
    }

    /**
     * Retrieves a list of the questionnaire tasks of the given series type
     *
     * @param seriesType PersistentQuestionnaireSeriesType of the questionnaire series a desired task must be a part of
     * @return List of questionnaire tasks of the given series type
     */
    public List getTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType) {
        List seriesTypeTasks = new ArrayList();

        for (Task task: (List<Task>)getQuestionnaireTasks()) {
            // Safe to dereference the series because getQuestionnaireTasks already excluded null
            // ones.
            if (task.getTaskInfo().getQuestionnaireSeries().getPersistentQuestionnaireSeriesType() == seriesType) {
                seriesTypeTasks.add(task);
            }
        }

        return seriesTypeTasks;
    }

    /**
     * Indicates whether any questionnaire tasks are available to the current patient for the given type of series
     *
     * @param seriesType PersistentQuestionnaireSeriesType of the questionnaire series to check for
     * @return boolean true if questionnaire tasks for the patient are available for the given type of series
     */
    public boolean hasTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType) {
        return countTasksOfSeriesType(seriesType) > 0;
    }

    /**
     * Retrieves the number of questionnaire tasks available for the given type of series
     *
     * @param seriesType PersistentQuestionnaireSeriesType of the questionnaire series to check for
     * @return int number of available questionnaire tasks for the given type of series
     */
    public int countTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType) {
        return getTasksOfSeriesType(seriesType).size();
    }

    public void setTasks(List tasks) {
        this.tasks = tasks;
    }
}
