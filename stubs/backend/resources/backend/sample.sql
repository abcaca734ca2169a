INSERT INTO DTN__GROUPE VALUES (1, 1, 1, 0, 0);
INSERT INTO DTN__ANIMATEUR VALUES (1, 'Sami', 1);
INSERT INTO DTN__ROUE_ITEM (id_roue, seq, label) VALUES
    (1, 0, '1 DT'), (1, 0, 'Casquette'), (1, 0, '2 DT'), (1, 0, 'Stylo'), (1, 0, '5 DT'), (1, 0, 'Réessayer'),
    (1, 1, 'Puce offerte'), (1, 1, '10 DT');
INSERT INTO DTN__NOTIFICATION (id_user, message, timestamp) VALUES (1, 'Bienvenue dans TNTN', 0);
