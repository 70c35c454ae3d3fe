/*
 * IQ stanza for the extended roster: ExtendedRoster.reload sends it empty as a query, and parsed
 * results or pushes carry Item objects filled by ExtendedRosterPacketProvider.
 * getIQChildElementBuilder writes the optional version attribute followed by each item's XML. The
 * item list is guarded by its own monitor, and readers get copies of it. Item holds a required
 * bare JID plus optional string fields, with equality over those fields and the JID.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smack.util.Objects;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jxmpp.jid.BareJid;

public class ExtendedRosterPacket extends IQ
{

    /**
     * Element name of the stanza(/packet) extension.
     */
    public static final String ELEMENT = "pelberen-x-roster";

    /**
     * Namespace of the stanza(/packet) extension.
     */
    public static final String NAMESPACE = "pelberen:roster:x";


    /**
     * Keeps insertion order, which is also the order the items are written; null entries are
     * accepted.
     */
    private final List<Item> extendedRosterItems = new ArrayList<>();

    private String rosterVersion;

    public ExtendedRosterPacket()
    {
        super(ELEMENT, NAMESPACE);
    }

    /**
     * No null or duplicate check; the provider adds null for an item whose JID failed to parse.
     */
    public void addExtendedRosterItem(Item item)
    {
        synchronized (extendedRosterItems)
        {
            extendedRosterItems.add(item);
        }
    }

    public int getRosterItemCount()
    {
        synchronized (extendedRosterItems)
        {
            return extendedRosterItems.size();
        }
    }

    /**
     * Returns a copy, so callers iterate without holding the lock, and changes to the copy do not
     * reach the packet.
     */
    public List<Item> getExtendedRosterItems()
    {
        synchronized (extendedRosterItems)
        {
            return new ArrayList<>(extendedRosterItems);
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf)
    {
        // optAttribute leaves the attribute out when no version is set.
        buf.optAttribute("ver", rosterVersion);
        // Closes the opening child tag before the item elements are appended inside it.
        buf.rightAngleBracket();
        synchronized (extendedRosterItems)
        {
            for (Item roster : extendedRosterItems)
            {
                buf.append(roster.toXML(null));
            }
        }
        return buf;
    }

    public String getVersion()
    {
        return rosterVersion;
    }

    /**
     * Set by the provider from the root ver attribute; may be null.
     */
    public void setVersion(String version)
    {
        this.rosterVersion = version;
    }

    /**
     * An item in the extended roster.
     */
    public static class Item implements NamedElement
    {

        /**
         * Element name of the stanza(/packet) extension.
         */
        public static final String ELEMENT = "item";

        /**
         * Child element names written by toXML; the provider matches the same literal strings when
         * parsing.
         */
        public static final String PHONE = "phone";
        public static final String FIRST_NAME = "first-name";
        public static final String LAST_NAME = "last-name";
        public static final String ROLE = "role";
        public static final String COLOR = "color";
        public static final String DEPARTMENT = "department";
        public static final String PERMISSION = "permission";
        public static final String PRIORITY = "priority";
        public static final String SHORT_CODE = "short_code";
        public static final String INFO = "info";

        /**
         * Never null, since the constructor rejects null; it is final, so an item's key in
         * ExtendedRoster.entries cannot change.
         */
        private final BareJid jid;

        private String phone;
        private String firstName;
        private String lastName;
        private String role;
        private String color;
        private String department;
        private String permission;
        private String priority;
        private String shortCode;
        private String info;
        /**
         * Not written by toXML and not compared in equals or hashCode.
         */
        private String name;


        public Item(BareJid jid)
        {
            // Rejects a null jid through requireNonNull.
            this.jid = Objects.requireNonNull(jid);
        }

        /**
         * Gets the user.
         *
         * @return the user.
         */
        @Deprecated
        public String getUser()
        {
            return jid.toString();
        }

        public BareJid getJid()
        {
            return jid;
        }

        /**
         * Setters store the value as given, with no trimming; the provider calls them only with
         * text that is not blank.
         */
        public void setFirstName(String string)
        {
            firstName = string;
        }

        public void setPhone(String string)
        {
            phone = string;
        }

        public void setLastName(String string)
        {
            lastName = string;
        }

        public void setRole(String string)
        {
            role = string;
        }

        public void setDepartment(String string)
        {
            department = string;
        }

        public void setColor(String string)
        {
            color = string;
        }

        public void setInfo(String string)
        {
            info = string;
        }

        public void setShortCode(String string)
        {
            shortCode = string;
        }

        public void setPriority(String string)
        {
            priority = string;
        }

        public void setPermission(String string)
        {
            permission = string;
        }

        public void setName(String string)
        {
            name = string;
        }

        public String getInfo()
        {
            return info;
        }

        public String getColor()
        {
            return color;
        }

        public String getDepartment()
        {
            return department;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public String getPermission()
        {
            return permission;
        }

        public String getPhone()
        {
            return phone;
        }

        public String getPriority()
        {
            return priority;
        }

        public String getRole()
        {
            return role;
        }

        public String getShortCode()
        {
            return shortCode;
        }

        @Override
        public XmlStringBuilder toXML(String enclosingNamespace)
        {
            // XmlStringBuilder(this) opens the tag using getElementName, so the element is named
            // "item".
            XmlStringBuilder buf = new XmlStringBuilder(this);
            // Add the contact attributes.
            buf.attribute("jid", jid);
            buf.rightAngleBracket();

            // Child elements whose value is set are written, in this fixed order; null ones are left out.
            buf.optElement(PHONE, phone);
            buf.optElement(FIRST_NAME, firstName);
            buf.optElement(LAST_NAME, lastName);
            buf.optElement(ROLE, role);
            buf.optElement(COLOR, color);
            buf.optElement(DEPARTMENT, department);
            buf.optElement(PERMISSION, permission);
            buf.optElement(PRIORITY, priority);
            buf.optElement(SHORT_CODE, shortCode);
            buf.optElement(INFO, info);

            // Closes with the same name taken from getElementName.
            buf.closeElement(this);
            return buf;
        }

        /**
         * Built from the ten child element fields only. Items equal by equals compare those same
         * fields, so their hashes always match.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Each null field adds 0, and field order matters because each step multiplies by 31.
            // Example: only phone set to a string with hash h gives (31 + h) * 31^9 in wrapping
            // int arithmetic.
            result = prime * result + ((phone == null) ? 0 : phone.hashCode());
            result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
            result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
            result = prime * result + ((role == null) ? 0 : role.hashCode());
            result = prime * result + ((color == null) ? 0 : color.hashCode());
            result = prime * result + ((department == null) ? 0 : department.hashCode());
            result = prime * result + ((permission == null) ? 0 : permission.hashCode());
            result = prime * result + ((priority == null) ? 0 : priority.hashCode());
            result = prime * result + ((shortCode == null) ? 0 : shortCode.hashCode());
            result = prime * result + ((info == null) ? 0 : info.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Fields are compared with TextUtils.equals, which treats two nulls as equal and
            // otherwise compares content.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Because classes must match exactly, an instance of a subclass is never equal to a
            // plain Item.
            if (getClass() != obj.getClass())
                return false;
            Item other = (Item) obj;
            if (!TextUtils.equals(phone, other.phone))
                return false;
            if (!TextUtils.equals(firstName, other.firstName))
                return false;
            if (!TextUtils.equals(lastName, other.lastName))
                return false;
            if (!TextUtils.equals(role, other.role))
                return false;
            if (!TextUtils.equals(color, other.color))
                return false;
            if (!TextUtils.equals(department, other.department))
                return false;
            if (!TextUtils.equals(permission, other.permission))
                return false;
            if (!TextUtils.equals(priority, other.priority))
                return false;
            if (!TextUtils.equals(shortCode, other.shortCode))
                return false;
            if (!TextUtils.equals(info, other.info))
                return false;
            // jid is never null here, given the constructor, so this reduces to jid.equals.
            if (jid == null)
            {
                if (other.jid != null)
                    return false;
            } else if (!jid.equals(other.jid))
                return false;
            return true;
        }

        /**
         * Read by XmlStringBuilder in toXML to name the opening and closing tags.
         */
        @Override
        public String getElementName()
        {
            return Item.ELEMENT;
        }

    }
}
