/*
 * Holds one footer row's day and text, built only through the static factory, and compares by
 * identity so the list treats every footer as unique.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Matchable;

import java.util.Date;

/**
 * A footer row closing one day's items, carrying a statement such as a warning.
 */
public class StatementListAdapter implements Matchable {
    private final Date date;
    private final String statement;

    private StatementListAdapter(Date date, String statement) {
        this.date = date;
        this.statement = statement;
    }

    public static StatementListAdapter createDateFooter(Date date, String statement) {
        return new StatementListAdapter(date, statement);
    }

    public Date getDate() {
        return date;
    }

    public String getStatement() {
        return statement;
    }

    @Override
    public boolean matches(Matchable other) {
        // Two footers with equal date and text still do not match; only the same object does.
        return other == this;
    }
}
