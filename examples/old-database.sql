-- A database of the earlier schema, before the patch: no entity keys, mentions still a column of
-- message, the user columns still on recipient, and memberships naming groups by their text id
-- and members by recipient.
CREATE TABLE channel (name TEXT);
CREATE TABLE message (channel_id INTEGER, body TEXT, body_ranges TEXT, mentions TEXT);
CREATE TABLE recipient (type TEXT, e164 TEXT, aci TEXT, pni TEXT, profile_key BLOB,
    expiring_profile_key_credential TEXT, sealed_sender_mode INTEGER, about TEXT, about_emoji TEXT,
    registered INTEGER, unregistered_timestamp INTEGER, profile_avatar_url TEXT,
    profile_avatar_file TEXT, profile_given_name TEXT, profile_family_name TEXT,
    system_given_name TEXT, system_family_name TEXT, username TEXT);
CREATE TABLE groups (group_id TEXT, master_key BLOB);
CREATE TABLE group_membership (group_id TEXT, recipient_id INTEGER);
CREATE TABLE quote (message_id INTEGER, body TEXT);
CREATE TABLE reaction (message_id INTEGER, emoji TEXT);
CREATE TABLE attachment (message_id INTEGER, file TEXT);

INSERT INTO channel VALUES ('general'), ('family');

INSERT INTO message VALUES
    (1, 'Hello Bob', '0,5,BOLD', '6,3,bob'),
    (1, 'Styled only', '0,6,ITALIC', NULL),
    (2, 'Hi Carol', NULL, '3,5,carol'),
    (2, 'Plain text', NULL, NULL);

INSERT INTO recipient VALUES
    ('ACCOUNT', '+15550100', 'aci-alice', 'pni-alice', x'a1a2a3a4', 'credential-alice', 1,
     'Writing code', ':)', 1, 0, 'avatars/alice', '/tmp/alice.jpg', 'Alice', 'Able',
     'Alice', 'Able', 'alice.01'),
    ('CONTACT', '+15550101', 'aci-bob', 'pni-bob', x'b1b2b3b4', 'credential-bob', 2,
     'Out fishing', ':fish:', 1, 0, 'avatars/bob', '/tmp/bob.jpg', 'Bob', 'Baker',
     'Bobby', 'Baker', 'bob.02'),
    ('GROUP', NULL, NULL, NULL, NULL, NULL, 0, NULL, NULL, 0, 0, NULL, NULL, 'Family', NULL,
     NULL, NULL, NULL);

-- The first master key is valid; its group identifier in hex names it in group_membership. The
-- second is too short to be a master key.
INSERT INTO groups VALUES
    ('__signal_group__v2__!34026f02ab8518196407f7cbbbb9d5b7018cdb4dc58e5ee7ba342cfe65a827aa',
     x'000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f'),
    ('__signal_group__v2__!0bad', x'0bad');

INSERT INTO group_membership VALUES
    ('__signal_group__v2__!34026f02ab8518196407f7cbbbb9d5b7018cdb4dc58e5ee7ba342cfe65a827aa', 1),
    ('__signal_group__v2__!34026f02ab8518196407f7cbbbb9d5b7018cdb4dc58e5ee7ba342cfe65a827aa', 2),
    ('__signal_group__v2__!0bad', 2);

INSERT INTO quote VALUES (3, 'Hello Bob');
INSERT INTO reaction VALUES (1, ':+1:'), (3, ':heart:');
INSERT INTO attachment VALUES (2, '/tmp/photo.jpg');
