/*
 * Tests FeedLiveModel.sortSubjectsByPerson, which reorders feed subjects to follow a list of
 * people and a selected person. IPEPerson instances are built with java.lang.reflect.Proxy and
 * answer only an identifier and a nickname, so the sort can rely on nothing else. ids reduces each
 * sorted result to its account ids for comparison.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.session.IPEPerson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedOrderTest {

    /**
     * equals compares by reference and hashCode uses the identity hash, so each proxy counts as a
     * distinct person. Any other method returns null.
     */
    private static IPEPerson person(String id, String nickname) {
        return (IPEPerson) Proxy.newProxyInstance(IPEPerson.class.getClassLoader(), new Class<?>[]{IPEPerson.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getIdentifier": return id;
                        case "getNickname": return nickname;
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return null;
                    }
                });
    }

    private static List<String> ids(List<Subject> subjects) {
        List<String> ids = new ArrayList<>();
        for (Subject subject : subjects) {
            ids.add(subject.getAccountId());
        }
        return ids;
    }

    @Test
    public void subjectsFollowTheUserThenNicknamesWithTheSelectedPatientFirst() {
        IPEPerson user = person("me", "Zoe");
        IPEPerson bob = person("b", "bob");
        IPEPerson amy = person("a", "Amy");
        List<IPEPerson> persons = new ArrayList<>(List.of(bob, user, amy));
        List<Subject> feed = new ArrayList<>(List.of(new Subject("x", null), new Subject("B", null),
                new Subject("A", null), new Subject("ME", null)));

        // With the user selected, the user's subject comes first, then the others by nickname (Amy
        // before bob), and x, which matches nobody, comes last. Subject ids ME, A and B are
        // expected to match identifiers me, a and b despite the difference in case.
        assertEquals(List.of("ME", "A", "B", "x"), ids(FeedLiveModel.sortSubjectsByPerson(user, new ArrayList<>(List.of(user, bob, amy)), new ArrayList<>(feed))));
        // Selecting bob moves B to the front; the user still comes next, then Amy, then the
        // unmatched x.
        assertEquals(List.of("B", "ME", "A", "x"), ids(FeedLiveModel.sortSubjectsByPerson(bob, new ArrayList<>(List.of(user, bob, amy)), new ArrayList<>(feed))));
        // With no selected person, the sort returns the feed in its original order even though
        // persons lists bob first.
        assertEquals(ids(feed), ids(FeedLiveModel.sortSubjectsByPerson(null, persons, new ArrayList<>(feed))));
    }
}
