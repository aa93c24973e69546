/*
 * Exercises the ORM with test models that cover a plain column, a column inherited from an
 * abstract model, a Date, a list of plain objects, a reference to another model and a field
 * without @Column. The tests save, reload, update and delete rows, then run parameterised Select
 * and Delete queries with ordering. Before each test the ORM is initialised with both models, and
 * the tests expect the tables to start empty, since they assert exact row counts.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Table(name = "TestOwners")
    public static class Owner extends Model {
        @Column(name = "Name")
        public String name;
    }

    /**
     * Tag has no annotations, yet a list of Tags saved in the Tags column reads back with its
     * label.
     */
    public static class Tag {
        public String label;
    }

    public abstract static class Counted extends Model {
        @Column(name = "Count")
        public int count;
    }

    @Table(name = "TestNotes")
    public static class Note extends Counted {
        @Column(name = "Price")
        public double price;
        @Column(name = "Title")
        public String title;
        @Column(name = "Created")
        public Date created;
        @Column(name = "Tags")
        public List<Tag> tags;
        @Column(name = "Owner")
        public Owner owner;
        public String notStored = "default";
    }

    /**
     * Builds an unsaved Note. ModelLoaderTest also uses it.
     */
    static Note note(String title, double price) {
        Note note = new Note();
        note.title = title;
        note.price = price;
        return note;
    }

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), Owner.class, Note.class);
    }

    @Test
    public void savesUpdatesAndDeletes() {
        Owner owner = new Owner();
        owner.name = "Ann";
        owner.save();
        Tag tag = new Tag();
        tag.label = "vip";
        Note note = note("first", 2.5);
        note.count = 3;
        note.created = new Date(1234567L);
        note.tags = Arrays.asList(tag);
        note.owner = owner;
        note.notStored = "changed";
        // save returns the row id, which the queries below look up.
        Long id = note.save();

        Note loaded = new Select().from(Note.class).where("Id = ?", id).executeSingle();
        assertEquals(3, loaded.count);
        assertEquals(2.5, loaded.price, 0);
        assertEquals("first", loaded.title);
        assertEquals(1234567L, loaded.created.getTime());
        assertEquals("vip", loaded.tags.get(0).label);
        // The owner reference is loaded back as an Owner whose name can be read, not as a bare id.
        assertEquals("Ann", loaded.owner.name);
        assertEquals("default", loaded.notStored);

        loaded.title = "second";
        // Saving a model that was loaded updates its own row: the id stays the same and the table
        // still holds one row.
        assertEquals(id, loaded.save());
        List<Note> all = new Select().from(Note.class).execute();
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).title);

        loaded.delete();
        // After delete, executeSingle finds no row and returns null.
        assertNull(new Select().from(Note.class).where("Id = ?", id).executeSingle());
    }

    @Test
    public void queriesWithParametersAndOrder() {
        // The apostrophe in the title checks that the bound ? parameter carries a quote character
        // intact.
        note("it's", 3).save();
        note("b", 1).save();
        note("c", 2).save();
        assertEquals(3, new Select().from(Note.class).where("Title = ?", "it's").<Note>executeSingle().price, 0);

        // Both where clauses apply. Price > 0.5 keeps all three rows, Title <> 'c' drops c, and
        // Price DESC puts "it's" (3) before "b" (1).
        List<Note> cheap = new Select().from(Note.class).where("Price > ?", 0.5).where("Title <> ?", "c")
                .orderBy("Price DESC").execute();
        assertEquals("it's", cheap.get(0).title);
        assertEquals("b", cheap.get(1).title);
        assertEquals(2, cheap.size());

        // Deletes the rows priced 1 and 2, leaving only the row priced 3.
        new Delete().from(Note.class).where("Price < ?", 2.5).execute();
        List<Note> left = new Select().from(Note.class).execute();
        assertEquals(1, left.size());
        assertTrue(left.get(0).title.startsWith("it"));
    }
}
