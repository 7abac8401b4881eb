/*
 * Checks three helpers. Tree must flatten depth-first in pre-order, and removing a node by value
 * or by reference must drop its whole branch. Updatable.updateFields must copy only the listed
 * fields from another instance. The project's ConcurrentHashMap must return null for a null key,
 * where the java.util.concurrent map would throw.
 */
package net.calbedex.utils.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.calbedex.utils.collection.ConcurrentHashMap;

import org.junit.Test;

public class DataStructuresTest {

    private static class Person extends Updatable<Person> {
        private String name;
        private int age;

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        /**
         * Returns no fields; the test passes its own field list to updateFields instead.
         */
        @Override
        public List<Field> getUpdatedtFields(Person updated) {
            return Collections.emptyList();
        }

        @Override
        protected void setAccesible(Field field, boolean accesible) {
            // Opens the field through reflection, since name and age are private.
            field.setAccessible(accesible);
        }
    }

    @Test
    public void flattensTheTree() {
        Tree<String> tree = new Tree<>("root");
        Tree.Node<String> a = tree.add("a");
        a.add("a1").add("a11");
        Tree.Node<String> b = new Tree.Node<>("b");
        tree.add(b);
        // Pre-order: each node comes before its children, and a's whole branch comes before its
        // sibling b.
        assertEquals(Arrays.asList("root", "a", "a1", "a11", "b"), tree.toList());

        tree.remove("a");
        assertEquals(Arrays.asList("root", "b"), tree.toList());
        tree.remove(b);
        assertEquals(Arrays.asList("root"), tree.toList());
    }

    @Test
    public void copiesOnlyTheListedFields() throws Exception {
        Person person = new Person("ana", 30);
        person.updateFields(new Person("eva", 40), Arrays.asList(Person.class.getDeclaredField("name")));
        assertEquals("eva", person.name);
        assertEquals(30, person.age);
    }

    @Test
    public void mapGivesNullForNullKey() {
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<>();
        map.put("k", 1);
        assertNull(map.get(null));
        assertEquals(Integer.valueOf(1), map.get("k"));
    }
}
