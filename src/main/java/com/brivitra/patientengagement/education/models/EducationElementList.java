/*
 * Wraps the top-level children of an education book and derives two cached views from them.
 * getTopics returns the topics that have children, plus one final synthetic group that collects
 * loose top-level points under a localized heading. getAllPoints flattens the points found inside
 * topics, followed by the loose top-level points. Each list is built on its first call and then
 * reused, so later changes to the children do not show up. hasProgress scans the flattened points.
 */
package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationElementList {

        /**
         * Lazily built caches, where null means not built yet.
         */
        private List topics;
        private List allPoints;
        //Child Elements
        @SerializedName("ChildEducationElements")
        private List<EducationElement> _childEducationElements;


        public List getTopics(Context context)
        {
                // build list if needed
                if (topics == null)
                {
                        topics = new ArrayList();

                        // Without a context, the synthetic group gets an empty display name.
                        String otherSectionName = context != null ? context.getString(R.string.wp_education_chapter_section_header_other_topics) : "";
                        EducationElement allTopicsGroup = new EducationElement(otherSectionName);
                        if (getChildEducationElements() != null)
                        {
                                for (EducationElement element : (List<EducationElement>)getChildEducationElements())
                                {
                                        // Titles and any other type match no case and are skipped.
                                        switch (element.getType())
                                        {
                                                case Topic:
                                                {
                                                        // Topics without children are left out.
                                                        if (element.hasChildren())
                                                        {
                                                                topics.add(element);

                                                        }
                                                        break;
                                                }
                                                case Point:
                                                {
                                                        allTopicsGroup.addChild(element);
                                                        break;
                                                }
                                        }
                                }

                                // The group is added only when at least one loose point was found,
                                // and it always comes after the real topics.
                                if (allTopicsGroup.hasChildren())
                                {
                                        topics.add(allTopicsGroup);
                                }
                        }


                }
                return topics;
        }

        /**
         * Searches only two levels: points directly under a topic, and points at the top level.
         */
        public List<EducationElement> getAllPoints()
        {
                if (allPoints == null)
                {
                        allPoints = new ArrayList();
                        if (getChildEducationElements() != null)
                        {
                                // Loose points are held back so they land after all topic points;
                                // for example, children [P1, T(P2, P3)] give [P2, P3, P1].
                                List points = new ArrayList();
                                for (EducationElement element : (List<EducationElement>)getChildEducationElements())
                                {
                                        switch (element.getType())
                                        {
                                                case Topic:
                                                {
                                                        if (element.getChildEducationElements() != null)
                                                        {
                                                                for (EducationElement point : (List<EducationElement>)element.getChildEducationElements())
                                                                {
                                                                        if (point.getType() == EducationElementTypeEnum.Point)
                                                                        {
                                                                                allPoints.add(point);
                                                                        }
                                                                }
                                                        }
                                                        break;
                                                }
                                                case Point:
                                                {
                                                        points.add(element);
                                                        break;
                                                }
                                        }
                                }
                                allPoints.addAll(points);
                        }

                }
                return allPoints;
        }

        public List<EducationElement> getChildEducationElements() {
                return _childEducationElements;
        }

        /**
         * True as soon as any point is Read, Done, Hidden or Question rather than Unread.
         */
        public boolean hasProgress()
        {
                for (EducationElement element : (List<EducationElement>)getAllPoints())
                {
                        if (element.getStatus() != EducationStatusEnum.Unread)
                                return true;
                }
                return false;
        }


}
