-- J05: the company's comanda ranges and a lost comanda.
INSERT INTO comanda (_id, fk_empresa, nro_inicial, nro_final) VALUES (1, 1, 200, 300), (2, 1, 1, 100);
INSERT INTO comanda_extraviada (_id, nro_ficha, fk_empresa, data_hora, fk_usuario) VALUES (1, '123', 1, '2026-12-10 20:15:00', 1);
