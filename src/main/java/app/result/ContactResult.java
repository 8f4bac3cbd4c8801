/*
 * Adds a scanned or built contact card through the contacts insert screen, copying only the first
 * name, phone, e-mail and address, plus organization, title and note. The base class keeps the
 * parsed card transient and parses raw text again on read, so this class writes the card's own
 * fields by hand in writeObject and rebuilds the card in readObject. Java runs the base readObject
 * first, so for a card with raw text the stored fields then replace the parsed one.
 */
package app.result;

import android.content.Intent;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A contact card: adds it to the contacts. It is also made straight from a card with no raw text
 * (the "mine" card), so the card's own fields are what is stored.
 */
public final class ContactResult extends ResultHandler {
    private static final long serialVersionUID = 1L;

    public ContactResult(Fragment fragment, ParsedResult parsedResult, Result rawResult) {
        super(fragment, parsedResult, rawResult);
    }

    /**
     * With no raw result the base stores null text and format and its readObject parses nothing,
     * so the custom fields are the only stored copy of the card.
     */
    public ContactResult(Fragment fragment, AddressBookParsedResult card) {
        super(fragment, card, null);
    }

    @Override
    public void handleAction(Fragment host) {
        AddressBookParsedResult card = (AddressBookParsedResult) getParsedResult();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putFirst(intent, ContactsContract.Intents.Insert.NAME, card.getNames());
        putFirst(intent, ContactsContract.Intents.Insert.PHONE, card.getPhoneNumbers());
        putFirst(intent, ContactsContract.Intents.Insert.EMAIL, card.getEmails());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, card.getAddresses());
        if (card.getOrg() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
        }
        if (card.getTitle() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
        }
        if (card.getNote() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, card.getNote());
        }
        launch(host, intent);
    }

    /**
     * Null arrays, empty arrays and arrays whose first entry is null add nothing; entries after
     * the first are always dropped.
     */
    private static void putFirst(Intent intent, String key, String[] values) {
        if (values != null && values.length > 0 && values[0] != null) {
            intent.putExtra(key, values[0]);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        AddressBookParsedResult c = (AddressBookParsedResult) getParsedResult();
        // Sixteen fields in the constructor's argument order. readObject reads them back by index,
        // so adding, removing or reordering one here must be mirrored there, or the casts fail.
        out.writeObject(new Object[]{c.getNames(), c.getNicknames(), c.getPronunciation(),
                c.getPhoneNumbers(), c.getPhoneTypes(), c.getEmails(), c.getEmailTypes(),
                c.getInstantMessenger(), c.getNote(), c.getAddresses(), c.getAddressTypes(),
                c.getOrg(), c.getBirthday(), c.getTitle(), c.getURLs(), c.getGeo()});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // f[0] to f[15] follow the order written above: names, nicknames, pronunciation, phones,
        // phone types, e-mails, e-mail types, messenger, note, addresses, address types, org,
        // birthday, title, urls and geo.
        Object[] f = (Object[]) in.readObject();
        setParsedResult(new AddressBookParsedResult((String[]) f[0], (String[]) f[1], (String) f[2],
                (String[]) f[3], (String[]) f[4], (String[]) f[5], (String[]) f[6], (String) f[7],
                (String) f[8], (String[]) f[9], (String[]) f[10], (String) f[11], (String) f[12],
                (String) f[13], (String[]) f[14], (String[]) f[15]));
    }
}
