/*
 * Marks a link cell in the to-do list, pointing from today to overdue or to future tasks; any two
 * link items match, whatever their direction.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.Matchable;

public class ToDoCellLinkItem implements Matchable {
    public enum LinkType {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }

    private LinkType linkType;
    public ToDoCellLinkItem(LinkType linkType){
        this.linkType = linkType;
    }

    @Override
    public boolean matches(Matchable other) {
        return other instanceof ToDoCellLinkItem;
    }

    public LinkType getLinkType(){
        return linkType;
    }

}
