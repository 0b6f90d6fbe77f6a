/*
 * Parses a small education book with Gson and checks how EducationElementList splits elements into
 * points and topics. getAllPoints lists the points in order and skips both topic elements.
 * getTopics keeps Topic A, leaves out the childless Empty topic, and gathers the loose point under
 * a generated Other topics entry; that entry's name is why it takes a context.
 */
package com.brivitra.patientengagement.education.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EducationBookTest {

    private static List<String> names(List<?> elements) {
        List<String> names = new ArrayList<>();
        for (Object element : elements) {
            names.add(((EducationElement) element).getDisplayName());
        }
        return names;
    }

    @Test
    public void pagesAreTheTopicsPointsThenLoosePointsAndProgressCountsDonePoints() {
        EducationElementList book = new Gson().fromJson("{\"ChildEducationElements\":["
                + "{\"ElementKey\":\"T^1\",\"DisplayName\":\"Topic A\",\"ChildEducationElements\":["
                + "  {\"ElementKey\":\"T^1^1\",\"DisplayName\":\"A1\",\"StatusList\":[{\"Status\":\"1\"},{\"Status\":\"2\"}]},"
                + "  {\"ElementKey\":\"T^1^2\",\"DisplayName\":\"A2\"}]},"
                + "{\"ElementKey\":\"T^9^1\",\"DisplayName\":\"Loose\"},"
                + "{\"ElementKey\":\"T^2\",\"DisplayName\":\"Empty topic\"}]}", EducationElementList.class);

        assertEquals(List.of("A1", "A2", "Loose"), names(book.getAllPoints()));
        List<?> topics = book.getTopics(RuntimeEnvironment.getApplication());
        assertEquals(List.of("Topic A", "Other topics"), names(topics));
        EducationElement topicA = (EducationElement) topics.get(0);
        // A1's status list holds 1 then 2 and it reads as Done, while A2 has none and reads as
        // Unread. One of two points done gives 0.5.
        assertEquals(0.5f, topicA.getProgress(), 0.001f);
        assertEquals(EducationStatusEnum.Done, book.getAllPoints().get(0).getStatus());
        assertEquals(EducationStatusEnum.Unread, book.getAllPoints().get(1).getStatus());
        assertTrue(book.hasProgress());
        // Done maps back to the code 2, the last status in A1's list.
        assertEquals("2", EducationStatusEnum.getStatusCode(EducationStatusEnum.Done));

        // A single point with no status list gives no progress.
        EducationElementList unread = new Gson().fromJson("{\"ChildEducationElements\":[{\"ElementKey\":\"T^9^1\"}]}", EducationElementList.class);
        assertFalse(unread.hasProgress());
    }
}
