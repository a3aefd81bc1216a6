-- The question database. The build turns this file into assets/databases/biochem.db.
CREATE TABLE question (
    qid INTEGER PRIMARY KEY,
    qtext TEXT NOT NULL,
    reftext TEXT,
    qimage TEXT,
    refimage TEXT,
    qtip TEXT,
    correctknt INTEGER NOT NULL DEFAULT 0,
    incorrectknt INTEGER NOT NULL DEFAULT 0,
    lasttried TIMESTAMP
);
CREATE TABLE answer (
    aid INTEGER PRIMARY KEY,
    qid INTEGER NOT NULL REFERENCES question(qid),
    iscorrect INTEGER NOT NULL DEFAULT 0,
    atext TEXT NOT NULL,
    aresponse TEXT
);
CREATE TABLE result (
    rid INTEGER PRIMARY KEY AUTOINCREMENT,
    created_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    correctknt INTEGER NOT NULL DEFAULT 0,
    incorrectknt INTEGER NOT NULL DEFAULT 0
);
-- query_string is a LIKE pattern matched against question.qtext.
CREATE TABLE module (module TEXT NOT NULL, query_string TEXT NOT NULL);
CREATE TABLE exclamation (exclamation TEXT NOT NULL);
CREATE TABLE expresso (quote TEXT NOT NULL);

INSERT INTO module VALUES ('Carbohydrates', '%glucose%');
INSERT INTO module VALUES ('Lipids', '%fat%');
INSERT INTO module VALUES ('Proteins', '%protein%');

INSERT INTO question (qid, qtext, reftext, qimage, refimage, qtip) VALUES
(1, 'Which enzyme traps glucose inside the liver cell by phosphorylating it?',
    'Glucokinase (hexokinase IV) turns glucose into glucose-6-phosphate, which cannot leave the hepatocyte.',
    'glycolysis', NULL, 'Kinases add a phosphate; phosphatases take it away.'),
(2, 'What is the net ATP yield of anaerobic glycolysis for one molecule of glucose?',
    NULL, NULL, 'atp_to_adp', NULL),
(3, 'Ruminants get most of their glucose from which process?',
    'Rumen microbes ferment most dietary carbohydrate, so the liver makes glucose from propionate.',
    'rumen_vfas', NULL, NULL),
(4, 'Which hormone lowers the blood glucose?',
    NULL, NULL, 'glucose_homeostasis', 'Insulin lets glucose <b>in</b> to the cells.'),
(5, 'Glucose appears in the urine when its blood level exceeds what?',
    'The renal threshold is about 10 mmol/L in the dog and higher, about 15 mmol/L, in the cat.',
    NULL, 'glucosuria', NULL),
(6, 'Which transporter moves glucose into muscle cells in response to insulin?',
    NULL, NULL, NULL, NULL),
(7, 'What is the breakdown of liver glycogen that releases glucose called?',
    'Glycogenolysis is driven by glucagon and adrenaline.', 'glycogenolysis', NULL, NULL),
(8, 'Fructosamine reflects the mean blood glucose over what time?',
    NULL, NULL, NULL, 'Serum proteins carry the sugar for as long as they live.'),
(9, 'Where in the cell does the beta-oxidation of fatty acids take place?',
    'Each turn of beta-oxidation cuts two carbons off as acetyl-CoA.', NULL, 'beta_oxidation',
    'Fuel is burnt in the power house of the cell.'),
(10, 'Which molecule carries long-chain fatty acids into the mitochondria?',
    NULL, 'carnitine', NULL, NULL),
(11, 'Which particle carries dietary fat from the intestine in the lymph?',
    'Enterocytes pack triglycerides into chylomicrons, which enter the lacteals.', NULL, 'chylomicron', NULL),
(12, 'Mobilising too much body fat while fasting can lead to which disease in an obese cat?',
    'Hepatic lipidosis: the liver takes up more fatty acids than it can oxidise or export.',
    'hepatic_lipidosis', NULL, NULL),
(13, 'Which ketone bodies does the liver make when it oxidises a lot of fat?',
    NULL, 'ketosis', NULL, NULL),
(14, 'What is milky, turbid serum from too much fat in the blood called?',
    NULL, NULL, 'lipemia', NULL),
(15, 'How do bile salts help the digestion of fat?',
    'Bile salts emulsify fat into small droplets and micelles that lipase can reach.', NULL, NULL, NULL),
(16, 'Which dog breed is known for primary hyperlipidaemia with high blood fat levels?',
    NULL, 'minischnauzer', NULL, NULL),
(17, 'Which plasma protein contributes most to the oncotic pressure?',
    'Albumin is small and plentiful, so it holds most of the water in the vessels.', NULL, 'oncotic_pressure',
    'All-bumin keeps it all in.'),
(18, 'In which organ is the ammonia from protein breakdown turned into urea?',
    'The urea cycle runs in the liver; the kidney excretes the urea.', NULL, 'vet_bun', NULL),
(19, 'Which reaction moves the amino group of an amino acid to a keto acid in protein catabolism?',
    NULL, NULL, 'trans_de_amination', NULL),
(20, 'Which test measures the total serum protein through its peptide bonds?',
    'The biuret reagent turns violet with peptide bonds.', 'biuret_test', NULL, NULL),
(21, 'In which animal do rumen microbes turn urea into microbial protein?',
    NULL, 'rumen', NULL, NULL),
(22, 'Acute phase proteins such as serum amyloid A rise during what?',
    'The liver makes them in answer to cytokines such as interleukin-6.', NULL, 'acute_phase_proteins', NULL),
(23, 'Aspartate aminotransferase is a cell protein released when which tissues are damaged?',
    NULL, NULL, NULL, NULL),
(24, 'A portosystemic shunt lets blood bypass the liver. Which protein breakdown product then rises in the blood?',
    'Without the liver the ammonia is not turned into urea.', 'portosystemic_shunt', NULL,
    'Think of the smell of a stable.');

INSERT INTO answer (qid, iscorrect, atext, aresponse) VALUES
(1, 1, 'Glucokinase', NULL), (1, 0, 'Glucose-6-phosphatase', NULL), (1, 0, 'Pyruvate kinase', NULL), (1, 0, 'Lactate dehydrogenase', NULL),
(2, 1, '2 ATP', NULL), (2, 0, '4 ATP', NULL), (2, 0, '36 ATP', NULL),
(3, 1, 'Gluconeogenesis from propionate', NULL), (3, 0, 'Absorption of dietary glucose', NULL),
(4, 1, 'Insulin', NULL), (4, 0, 'Glucagon', NULL), (4, 0, 'Cortisol', NULL), (4, 0, 'Adrenaline', NULL),
(5, 1, 'The renal threshold', NULL), (5, 0, 'The hepatic threshold', NULL), (5, 0, 'The oncotic pressure', NULL),
(6, 1, 'GLUT4', NULL), (6, 0, 'GLUT2', NULL), (6, 0, 'SGLT1', NULL),
(7, 1, 'Glycogenolysis', NULL), (7, 0, 'Glycogenesis', NULL), (7, 0, 'Glycolysis', NULL), (7, 0, 'Gluconeogenesis', NULL),
(8, 1, 'The previous one to three weeks', NULL), (8, 0, 'The previous hour', NULL),
(9, 1, 'Mitochondrial matrix', NULL), (9, 0, 'Cytosol', NULL), (9, 0, 'Rough endoplasmic reticulum', NULL), (9, 0, 'Nucleus', NULL),
(10, 1, 'Carnitine', NULL), (10, 0, 'Albumin', NULL), (10, 0, 'Coenzyme A', NULL),
(11, 1, 'Chylomicron', NULL), (11, 0, 'LDL', NULL), (11, 0, 'HDL', NULL), (11, 0, 'VLDL', NULL),
(12, 1, 'Hepatic lipidosis', NULL), (12, 0, 'Diabetes insipidus', NULL), (12, 0, 'Hypothyroidism', NULL),
(13, 1, 'Acetoacetate and beta-hydroxybutyrate', NULL), (13, 0, 'Lactate and pyruvate', NULL),
(14, 1, 'Lipemia', NULL), (14, 0, 'Icterus', NULL), (14, 0, 'Haemolysis', NULL), (14, 0, 'Azotaemia', NULL),
(15, 1, 'They emulsify it into micelles', NULL), (15, 0, 'They hydrolyse triglycerides themselves', NULL), (15, 0, 'They carry it into the lymph', NULL),
(16, 1, 'Miniature Schnauzer', NULL), (16, 0, 'Labrador Retriever', NULL), (16, 0, 'Greyhound', NULL),
(17, 1, 'Albumin', NULL), (17, 0, 'Fibrinogen', NULL), (17, 0, 'Gamma globulin', NULL), (17, 0, 'Haptoglobin', NULL),
(18, 1, 'Liver', NULL), (18, 0, 'Kidney', NULL), (18, 0, 'Spleen', NULL),
(19, 1, 'Transamination', NULL), (19, 0, 'Decarboxylation', NULL), (19, 0, 'Hydrolysis', NULL), (19, 0, 'Phosphorylation', NULL),
(20, 1, 'The biuret test', NULL), (20, 0, 'The bromocresol green test', NULL),
(21, 1, 'The cow', NULL), (21, 0, 'The dog', NULL), (21, 0, 'The cat', NULL),
(22, 1, 'Inflammation', NULL), (22, 0, 'Fasting', NULL), (22, 0, 'Exercise', NULL),
(23, 1, 'Liver and muscle', NULL), (23, 0, 'Bone and cartilage', NULL), (23, 0, 'Skin and hair', NULL), (23, 0, 'Lens and cornea', NULL),
(24, 1, 'Ammonia', NULL), (24, 0, 'Urea', NULL), (24, 0, 'Creatinine', NULL);

INSERT INTO exclamation VALUES ('Brilliant!'), ('Five in a row!'), ('Outstanding!');
INSERT INTO expresso VALUES
('Chance favours only the prepared mind. (Louis Pasteur)'),
('The important thing is not to stop questioning. (Albert Einstein)'),
('Nothing in life is to be feared, it is only to be understood. (Marie Curie)');
